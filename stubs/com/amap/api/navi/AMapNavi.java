// Stand-in for the AMap navi SDK's AMapNavi (a native navigation engine, not rebuilt). A route joins
// its start, way points and end with straight segments, their lengths great-circle distances.
// Navigation follows the device's GPS fixes (mode 1) or walks the route by itself (mode 2), firing
// location, navi info, way point and destination callbacks; all callbacks come on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    /** Route calculation failed because the start or the end is missing. */
    public static final int ERROR_NO_POINTS = 2;
    private static final int GPS_NAVI = 1;
    private static final int EMULATOR_NAVI = 2;
    /** A position this near a route point, in metres, has reached it. */
    private static final double ARRIVAL = 30;
    /** Emulated navigation takes this many steps a segment, one each tick. */
    private static final int STEPS = 5;
    private static final long TICK_MILLIS = 100;
    private static AMapNavi instance;

    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private final LocationListener gps = location -> moveTo(new NaviLatLng(location.getLatitude(), location.getLongitude()));
    private int nextRouteId = 12;
    private volatile AMapNaviPath selected;
    private volatile int naviType;
    private volatile int nextPoint;
    private volatile Thread emulator;
    private volatile NaviLatLng lastFix;
    private AMapCarInfo carInfo;
    private boolean innerVoice;
    private boolean speaking;

    private AMapNavi(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /** One navigator for each application (a test starts a new one), following its GPS. */
    public static synchronized AMapNavi getInstance(Context context) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (instance == null || instance.locationManager != manager) {
            instance = new AMapNavi(manager);
        }
        return instance;
    }

    public void setUseInnerVoice(boolean useInnerVoice) {
        innerVoice = useInnerVoice;
    }

    public void startSpeak() {
        speaking = true;
    }

    public void setCarInfo(AMapCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Follows the device's GPS: each fix is reported, and moves a GPS navigation on. */
    public void startGPS() {
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            lastFix = new NaviLatLng(last.getLatitude(), last.getLongitude());
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gps, Looper.getMainLooper());
    }

    public void stopGPS() {
        locationManager.removeUpdates(gps);
    }

    /** The route strategy: one bit for each choice, in the order given. */
    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean avoidCost, boolean avoidHighway, boolean multipleRoute) {
        return (congestion ? 1 : 0) | (avoidSpeed ? 2 : 0) | (avoidCost ? 4 : 0) | (avoidHighway ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        if (from.isEmpty() || to.isEmpty()) {
            fire(listener -> listener.onCalculateRouteFailure(new AMapCalcRouteResult(ERROR_NO_POINTS, "no start or end")));
            return false;
        }
        List<NaviLatLng> points = new ArrayList<>();
        points.add(from.get(0));
        points.addAll(wayPoints);
        points.add(to.get(0));
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += distance(points.get(i - 1), points.get(i));
        }
        int id = nextRouteId++;
        synchronized (paths) {
            paths.clear();
            paths.put(id, new AMapNaviPath(points, (int) Math.round(length)));
        }
        fire(listener -> listener.onCalculateRouteSuccess(new int[]{id}));
        return true;
    }

    /** A route from the device's last GPS fix. */
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        List<NaviLatLng> from = new ArrayList<>();
        if (lastFix != null) {
            from.add(lastFix);
        }
        return calculateDriveRoute(from, to, wayPoints, strategy);
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        synchronized (paths) {
            return new HashMap<>(paths);
        }
    }

    public boolean selectRouteId(int id) {
        synchronized (paths) {
            selected = paths.get(id);
        }
        return selected != null;
    }

    /** 1 navigates by GPS, 2 walks the selected route by itself; false without a route. */
    public boolean startNavi(int type) {
        stopNavi();
        if (selected == null || (type != GPS_NAVI && type != EMULATOR_NAVI)) {
            return false;
        }
        nextPoint = 1;
        naviType = type;
        fire(listener -> listener.onStartNavi(type));
        if (type == EMULATOR_NAVI) {
            final List<NaviLatLng> points = selected.getCoordList();
            emulator = new Thread(() -> {
                try {
                    for (int i = 1; i < points.size(); i++) {
                        for (int step = 1; step <= STEPS; step++) {
                            Thread.sleep(TICK_MILLIS);
                            NaviLatLng a = points.get(i - 1);
                            NaviLatLng b = points.get(i);
                            moveTo(new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * step / STEPS,
                                    a.getLongitude() + (b.getLongitude() - a.getLongitude()) * step / STEPS));
                        }
                    }
                } catch (InterruptedException e) {
                    // navigation stopped
                }
            });
            emulator.start();
        }
        return true;
    }

    public void stopNavi() {
        naviType = 0;
        Thread running = emulator;
        emulator = null;
        if (running != null) {
            running.interrupt();
        }
    }

    /** A new position: reported, and when navigating, checked against the route points ahead. */
    private synchronized void moveTo(NaviLatLng position) {
        lastFix = position;
        fire(listener -> listener.onLocationChange(new AMapNaviLocation(position)));
        AMapNaviPath path = selected;
        if (naviType == 0 || path == null) {
            return;
        }
        List<NaviLatLng> points = path.getCoordList();
        while (nextPoint < points.size() && distance(position, points.get(nextPoint)) <= ARRIVAL) {
            int reached = nextPoint++;
            if (reached < points.size() - 1) {
                fire(listener -> listener.onArrivedWayPoint(reached - 1));
            }
        }
        double remaining = 0;
        if (nextPoint < points.size()) {
            remaining = distance(position, points.get(nextPoint));
            for (int i = nextPoint + 1; i < points.size(); i++) {
                remaining += distance(points.get(i - 1), points.get(i));
            }
        }
        int left = (int) Math.round(remaining);
        fire(listener -> listener.onNaviInfoUpdate(new NaviInfo(left)));
        if (nextPoint == points.size()) {
            naviType = 0;
            fire(AMapNaviListener::onArriveDestination);
        }
    }

    private static double distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    private interface Callback {
        void call(AMapNaviListener listener);
    }

    private void fire(Callback callback) {
        main.post(() -> {
            for (AMapNaviListener listener : listeners) {
                callback.call(listener);
            }
        });
    }
}
