// Stand-in for the AMap maps SDK's Projection (a native map SDK, not served): Web Mercator between
// points and the map view's pixels, for the camera at the moment it was taken.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(x(point.longitude) - x(camera.target.longitude) + width / 2.0),
                (int) Math.round(y(point.latitude) - y(camera.target.latitude) + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double worldX = point.x - width / 2.0 + x(camera.target.longitude);
        double worldY = point.y - height / 2.0 + y(camera.target.latitude);
        double longitude = worldX / worldSize() * 360 - 180;
        double n = Math.PI - 2 * Math.PI * worldY / worldSize();
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
