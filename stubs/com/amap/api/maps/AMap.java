// Stand-in for the AMap maps SDK's AMap controller (a native map renderer, not rebuilt): it keeps
// the map's markers, circles, polylines, camera and settings, moves the camera at once, and calls
// the listeners as the map would: loaded, camera change and finish, marker, polyline and map
// clicks, and my-location changes from Android's LocationManager. Nothing is drawn.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** How near a tap must come to a marker or a line, in pixels. */
    private static final int TOUCH_SLOP = 30;
    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Circle> circles = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.909187, 116.397451), 10);
    private OnMapLoadedListener loadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private LocationListener myLocationListener;
    private boolean trafficEnabled;
    private boolean indoorMap;
    private int mapType = 1;

    AMap(View view) {
        this.view = view;
    }

    /**
     * Only stored: no traffic layer, indoor map or other map type is drawn, unlike the SDK.
     */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void showIndoorMap(boolean show) {
        indoorMap = show;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        // Returns all markers, off-screen ones too, where the SDK returns only those within the
        // visible screen.
        return new ArrayList<>(markers);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    /** Moves the camera at once; the change and its finish reach the listener on the main thread. */
    public void animateCamera(CameraUpdate update) {
        CameraPosition position = new CameraPosition(update.target != null ? update.target : camera.target,
                update.zoom != null ? Math.max(3, Math.min(20, update.zoom)) : camera.zoom);
        camera = position;
        main.post(() -> {
            OnCameraChangeListener listener = cameraChangeListener;
            if (listener != null) {
                listener.onCameraChange(position);
                listener.onCameraChangeFinish(position);
            }
        });
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /** While enabled, each fix of the device's GPS goes to the my-location listener. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (myLocationListener != null) {
            manager.removeUpdates(myLocationListener);
            myLocationListener = null;
        }
        if (enabled) {
            myLocationListener = location -> {
                OnMyLocationChangeListener listener = myLocationChangeListener;
                if (listener != null) {
                    listener.onMyLocationChange(location);
                }
            };
            // Only the style's interval is read; its type, which in the SDK can move the camera to
            // each fix, and its icon are ignored.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, myLocationStyle.getInterval(), 0,
                    myLocationListener, Looper.getMainLooper());
        }
    }

    void loaded() {
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    /** A tap on the view: the topmost marker near it, else the topmost line, else the map. */
    void tap(int x, int y) {
        Projection projection = getProjection();
        List<Marker> hitMarkers = new ArrayList<>();
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= TOUCH_SLOP) {
                hitMarkers.add(marker);
            }
        }
        hitMarkers.sort(Comparator.comparing(Marker::getZIndex).reversed());
        if (!hitMarkers.isEmpty() && markerClickListener != null) {
            // The returned flag is ignored, whereas in the SDK false lets the map's default
            // handling run, such as showing the info window.
            markerClickListener.onMarkerClick(hitMarkers.get(0));
            return;
        }
        List<Polyline> hitLines = new ArrayList<>();
        for (Polyline line : polylines) {
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                if (distance(projection.toScreenLocation(points.get(i - 1)), projection.toScreenLocation(points.get(i)), x, y)
                        <= TOUCH_SLOP) {
                    hitLines.add(line);
                    break;
                }
            }
        }
        hitLines.sort(Comparator.comparing(Polyline::getZIndex).reversed());
        if (!hitLines.isEmpty() && polylineClickListener != null) {
            polylineClickListener.onPolylineClick(hitLines.get(0));
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    private static double distance(Point a, Point b, int x, int y) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / (dx * dx + dy * dy)));
        return Math.hypot(a.x + t * dx - x, a.y + t * dy - y);
    }

    /** The camera that shows every marker and line, as large as the view allows. */
    void showAll() {
        double north = -90, south = 90, east = -180, west = 180;
        List<LatLng> points = new ArrayList<>();
        markers.forEach(marker -> points.add(marker.getPosition()));
        polylines.forEach(line -> points.addAll(line.getPoints()));
        if (points.isEmpty()) {
            return;
        }
        for (LatLng point : points) {
            north = Math.max(north, point.latitude);
            south = Math.min(south, point.latitude);
            east = Math.max(east, point.longitude);
            west = Math.min(west, point.longitude);
        }
        LatLng center = new LatLng((north + south) / 2, (east + west) / 2);
        float zoom = 20;
        while (zoom > 3) {
            Projection projection = new Projection(new CameraPosition(center, zoom), view.getWidth(), view.getHeight());
            Point ne = projection.toScreenLocation(new LatLng(north, east));
            Point sw = projection.toScreenLocation(new LatLng(south, west));
            if (ne.x <= view.getWidth() && ne.y >= 0 && sw.x >= 0 && sw.y <= view.getHeight()) {
                break;
            }
            zoom--;
        }
        animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
    }

    void destroy() {
        setMyLocationEnabled(false);
        markers.clear();
        circles.clear();
        polylines.clear();
    }
}
