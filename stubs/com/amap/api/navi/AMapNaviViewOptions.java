// Stand-in for the AMap navi SDK's AMapNaviViewOptions (a native navigation SDK, not served): the
// navigation view's options, kept by name as set.
package com.amap.api.navi;

import java.util.HashMap;
import java.util.Map;

public class AMapNaviViewOptions {
    /**
     * Each setter only records its value under a name in this private map, which has no reader, so
     * no option changes what is shown; the SDK's options change how its navigation view draws.
     */
    private final Map<String, Object> options = new HashMap<>();

    public void setAfterRouteAutoGray(boolean value) { options.put("afterRouteAutoGray", value); }

    public void setTrafficLayerEnabled(boolean value) { options.put("trafficLayerEnabled", value); }

    public void setRealCrossDisplayShow(boolean value) { options.put("realCrossDisplayShow", value); }

    public void setNaviArrowVisible(boolean value) { options.put("naviArrowVisible", value); }

    public void setCompassEnabled(boolean value) { options.put("compassEnabled", value); }

    public void setLayoutVisible(boolean value) { options.put("layoutVisible", value); }

    public void setTrafficLine(boolean value) { options.put("trafficLine", value); }

    public void setLaneInfoShow(boolean value) { options.put("laneInfoShow", value); }

    public void setAutoLockCar(boolean value) { options.put("autoLockCar", value); }

    public void setAutoChangeZoom(boolean value) { options.put("autoChangeZoom", value); }

    public void setAutoDisplayOverview(boolean value) { options.put("autoDisplayOverview", value); }

    public void setAutoDrawRoute(boolean value) { options.put("autoDrawRoute", value); }

    public void setAutoNaviViewNightMode(boolean value) { options.put("autoNaviViewNightMode", value); }

    public void setCameraInfoUpdateEnabled(boolean value) { options.put("cameraInfoUpdateEnabled", value); }

    public void setCameraBubbleShow(boolean value) { options.put("cameraBubbleShow", value); }

    public void setModeCrossDisplayShow(boolean value) { options.put("modeCrossDisplayShow", value); }

    public void setNaviNight(boolean value) { options.put("naviNight", value); }

    public void setScreenAlwaysBright(boolean value) { options.put("screenAlwaysBright", value); }

    public void setTrafficInfoUpdateEnabled(boolean value) { options.put("trafficInfoUpdateEnabled", value); }

    public void setTrafficBarEnabled(boolean value) { options.put("trafficBarEnabled", value); }

    public void setRouteListButtonShow(boolean value) { options.put("routeListButtonShow", value); }

    public void setZoom(int value) { options.put("zoom", value); }
}
