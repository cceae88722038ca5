/*
 * Hosts the Baidu route guide view inside a transparent FrameLayout and ties the guide manager's
 * lifecycle to window attachment. initData must be given an activity and a listener; it creates
 * and adds the guide view, registers the listener and starts navigation. Attaching the view then
 * starts and resumes the guide and map managers, and detaching pauses, stops and destroys the
 * guide. The view keeps no fields and works only through the managers from
 * BaiduNaviManagerFactory.
 */
package com.lk361.flutter_plugin_amp.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.struct.BNGuideConfig;
import com.lk361.flutter_plugin_amp.listener.OnNavigationListener;

public class NaviGuideView  extends FrameLayout {


    public NaviGuideView(Context context) {
        super(context);
        init(null, 0);
    }

    public NaviGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public NaviGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        System.out.println(" " + attrs + "," + defStyle);
        // Color.alpha(0) yields 0, and colour 0 is fully transparent, so whatever lies beneath
        // shows through.
        setBackgroundColor(Color.alpha(0)); // 设置背景透明
    }

    public void  initData(FragmentActivity activity, OnNavigationListener listener) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("add_map", false); // 不添加默认地图

        BNGuideConfig guideConfig = new BNGuideConfig.Builder()
            .params(bundle) // 此处传入bundle参数
            .build();

        // The guide manager builds its own view from the activity and config. FrameLayout's
        // default layout params are match_parent, so the added child fills this layout.
        addView(BaiduNaviManagerFactory.getRouteGuideManager().onCreate(activity, guideConfig));

        // The listener is registered before startNavi is called.
        BaiduNaviManagerFactory.getRouteGuideManager().setNaviListener(listener);

        BaiduNaviManagerFactory.getRouteResultManager().startNavi();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // onStart comes before onResume, mirroring the Activity order. This runs on every attach,
        // so initData should already have run by the time the view is attached.
        BaiduNaviManagerFactory.getRouteGuideManager().onStart();
        BaiduNaviManagerFactory.getRouteGuideManager().onResume();
        BaiduNaviManagerFactory.getMapManager().onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Teardown reverses the attach steps: pause the map, pause the guide, stop it, then
        // destroy it.
        BaiduNaviManagerFactory.getMapManager().onPause();
        BaiduNaviManagerFactory.getRouteGuideManager().onPause();
        BaiduNaviManagerFactory.getRouteGuideManager().onStop();
        BaiduNaviManagerFactory.getRouteGuideManager().onDestroy(true);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes, such as a rotation, are passed on so the guide manager can adjust
        // its own view.
        BaiduNaviManagerFactory.getRouteGuideManager().onConfigurationChanged(newConfig);
    }


}
