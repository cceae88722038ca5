// Stand-in for the AMap maps SDK's Polyline (a native map SDK, not served): a line on the map.
package com.amap.api.maps.model;

import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> map;
    private final PolylineOptions options;
    private volatile float zIndex;
    private volatile float transparency = 1;

    public Polyline(Collection<Polyline> polylines, PolylineOptions options) {
        map = polylines;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }
}
