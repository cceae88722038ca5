// Stand-in for the AMap maps SDK's MyLocationStyle (a native map SDK, not served): how the map
// shows the device's position, and how often it takes a fix.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    long interval = 2000;
    int strokeColor;
    int radiusFillColor;
    int myLocationType;
    BitmapDescriptor myLocationIcon;
    boolean showMyLocation = true;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }
}
