// Stand-in for the AMap maps SDK's Circle (a native map SDK, not served): a circle on the map.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> map;
    private final CircleOptions options;

    public Circle(Collection<Circle> circles, CircleOptions options) {
        map = circles;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }

    public double getRadius() {
        return options.radius;
    }
}
