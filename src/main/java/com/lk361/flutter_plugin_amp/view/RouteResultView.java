/*
 * Sets up the Baidu route result manager as soon as the view is constructed. It resumes or pauses
 * that manager, together with the map manager, as the view joins or leaves a window. The view
 * draws nothing itself. Construction creates the manager with this view's context, sets route
 * margins, and installs a click listener that only logs the tapped route index.
 */
package com.lk361.flutter_plugin_amp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRouteResultManager;

public class RouteResultView extends View {
    private static final String TAG = "NaviMap_RouteResultView";
    public RouteResultView(Context context) {
        super(context);
        init(null, 0);
    }

    public RouteResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RouteResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        Log.d(TAG, " = " + attrs + "," + defStyle);
        initView();
    }

    private void initView() {
        System.out.println("=======================xxxxxxxxxxx  initView");
        // Every constructor reaches this through init, so the manager is created when the view is
        // built or inflated, before any attachment.
        BaiduNaviManagerFactory.getRouteResultManager().onCreate(getContext());

        // Three margins of 100 and a last one of 500 keep the drawn route off the edges, with the
        // larger gap on the final side.
        BaiduNaviManagerFactory.getRouteResultSettingManager().setRouteMargin(100, 100, 100, 500);
        BaiduNaviManagerFactory.getRouteResultManager().setRouteClickedListener(new IBNRouteResultManager.IRouteClickedListener() {

            @Override
            public void routeClicked(int index) {
                // Route taps are only logged; no event is sent to Flutter.
                Log.d(TAG, " = " + index);
            }

        });


    }


    @Override
    protected void onAttachedToWindow() {
        System.out.println("=======================xxxxxxxxxxx  onAttachedToWindow");
        super.onAttachedToWindow();

        // Attach resumes the map and then the route result manager. Detach pauses the same two in
        // the same order. onDestroy is never called here.
        BaiduNaviManagerFactory.getMapManager().onResume();
        BaiduNaviManagerFactory.getRouteResultManager().onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        System.out.println("=======================xxxxxxxxxxx  onDetachedFromWindow");
        super.onDetachedFromWindow();

        BaiduNaviManagerFactory.getMapManager().onPause();
        BaiduNaviManagerFactory.getRouteResultManager().onPause();
    }

    @Override
    public void onStartTemporaryDetach() {
        // Temporary detach only defers to View, so both managers stay resumed during it.
        super.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
    }


}
