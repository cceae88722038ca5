/*
 * Gives each navigation callback here an empty body, covering route calculation, navigation start,
 * location and guidance updates, and arrival at a way point or the destination.
 */
package com.lk361.flutter_plugin_amp;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

/**
 * An AMapNaviListener that does nothing, so that a subclass overrides only the callbacks it needs.
 */
public class DefaultAMapNaviListener implements AMapNaviListener {
    /**
     * The route ids are dropped here, so a subclass that must act when a route is ready has to
     * override this.
     */
    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult result) {
    }

    @Override
    public void onStartNavi(int naviMode) {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onArrivedWayPoint(int wayPointIndex) {
    }

    @Override
    public void onArriveDestination() {
    }
}
