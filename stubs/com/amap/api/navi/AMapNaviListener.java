// Stand-in for the AMap navi SDK's AMapNaviListener (a native navigation SDK, not served), with the
// callbacks this stand-in fires.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

public interface AMapNaviListener {
    void onCalculateRouteSuccess(int[] routeIds);

    void onCalculateRouteFailure(AMapCalcRouteResult result);

    void onStartNavi(int naviMode);

    void onLocationChange(AMapNaviLocation location);

    void onNaviInfoUpdate(NaviInfo naviInfo);

    void onArrivedWayPoint(int wayPointIndex);

    void onArriveDestination();
}
