// Stand-in for the AMap maps SDK's Marker (a native map SDK, not served): a marker on the map.
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.AlphaAnimation;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> map;
    private volatile LatLng position;
    private volatile BitmapDescriptor icon;
    private volatile String title;
    private final String snippet;
    private volatile Object object;
    private volatile float zIndex;
    private AlphaAnimation animation;

    /** A marker shown on the map that holds it in markers. */
    public Marker(Collection<Marker> markers, MarkerOptions options) {
        map = markers;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setAnimation(AlphaAnimation animation) {
        this.animation = animation;
    }
}
