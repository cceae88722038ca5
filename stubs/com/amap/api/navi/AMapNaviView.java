// Stand-in for the AMap navi SDK's AMapNaviView (a native navigation view, not rebuilt): the map
// view of the maps stand-in, with the navigation view's options and mode kept as set.
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

public class AMapNaviView extends MapView {
    private AMapNaviViewOptions viewOptions;
    private int naviMode;

    public AMapNaviView(Context context) {
        super(context);
    }

    public void setOnMapLoadedListener(AMap.OnMapLoadedListener listener) {
        getMap().setOnMapLoadedListener(listener);
    }

    public void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        getMap().setOnMarkerClickListener(listener);
    }

    public void setOnPolylineClickListener(AMap.OnPolylineClickListener listener) {
        getMap().setOnPolylineClickListener(listener);
    }

    /** Moves the camera so that every route and marker shows. */
    public void displayOverview() {
        showAll();
    }

    public void setNaviMode(int mode) {
        naviMode = mode;
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        viewOptions = options;
    }
}
