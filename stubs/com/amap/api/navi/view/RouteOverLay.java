// Stand-in for the AMap navi SDK's RouteOverLay (a native navigation SDK, not served): draws a route
// as a polyline on the map.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap map;
    private final AMapNaviPath path;
    private Polyline polyline;
    private boolean trafficLine;
    private boolean trafficLightsVisible = true;
    private float transparency = 1;
    private int zIndex;

    /**
     * The context is ignored here.
     */
    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
    }

    public void setTrafficLine(boolean enabled) {
        trafficLine = enabled;
    }

    public void setTrafficLightsVisible(boolean visible) {
        trafficLightsVisible = visible;
    }

    /**
     * Draws one green polyline of width 20 through the route points, whatever setTrafficLine or
     * setTrafficLightsVisible were given; the SDK's overlay also marks the start and end.
     */
    public void addToMap() {
        List<LatLng> points = new ArrayList<>();
        for (NaviLatLng point : path.getCoordList()) {
            points.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        polyline = map.addPolyline(new PolylineOptions().addAll(points).width(20).color(Color.rgb(0x2E, 0x7D, 0x32)));
        polyline.setTransparency(transparency);
        polyline.setZIndex(zIndex);
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        if (polyline != null) {
            polyline.setTransparency(transparency);
        }
    }

    public void setZindex(int zIndex) {
        this.zIndex = zIndex;
        if (polyline != null) {
            polyline.setZIndex(zIndex);
        }
    }

    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }
}
