/*
 * Forwards Baidu navigation guide events to Flutter through the channel of the AMapNaviView it is
 * built with. Waypoint and destination arrivals call the superclass first and then invoke Dart
 * methods. The end of guidance sends the total distance and then asks the view to restore its
 * route plan.
 */
package com.lk361.flutter_plugin_amp.listener;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNaviListener;
import com.lk361.flutter_plugin_amp.AMapNaviView;

import io.flutter.plugin.common.MethodChannel;

/**
 * 导航监听，将导航事件转发到 Flutter 通道
 */

public class OnNavigationListener extends IBNaviListener {

    private AMapNaviView navView;
    private MethodChannel channel;
    public OnNavigationListener(AMapNaviView navView) {
        this.navView = navView;
        this.channel = navView.channel;
    }

    /**
     * 导航到达某个途经点
     * @param wayPointIndex 到达途经点的编号
     */
    @Override
    public void onArrivedWayPoint(int wayPointIndex) {
        super.onArrivedWayPoint(wayPointIndex);
        // Dart receives the waypoint index under onArrivalPoint.
        channel.invokeMethod("onArrivalPoint",wayPointIndex);
    }

    /**
     * 导航到达目的地
     */
    @Override
    public void onArriveDestination() {

        super.onArriveDestination();
        // onEndNavi arrives with two argument types: true here on arrival, and a float distance
        // from onNaviGuideEnd. Dart handlers must therefore accept either a bool or a number.
        channel.invokeMethod("onEndNavi",true);
    }

    @Override
    public void onNaviGuideEnd() {
        float distance = BaiduNaviManagerFactory.getRouteGuideManager().getNaviResultInfo().getTotalDistance();
        System.out.println("NaviMap_NAV_nav end distance = " + distance);
        channel.invokeMethod("onEndNavi",distance);
        // This runs after the distance is sent, so Dart hears that guidance ended before the view
        // switches back to route planning.
        navView.restoreRoutePlan();
    }

    /**
     * 导航过程中，当前主辅路发生变化
     */
    @Override
    public void onMainRouteChange(int isMain) {
        System.out.println("NaviMap_NAV_nav onMainRouteChange = " + isMain );
    }

}
