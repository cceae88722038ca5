/*
 * Tests the navigation view, created with id 5, over its per-view channel. setPath builds start,
 * end, one waypoint and car info and waits for the reply; most tests begin with it because
 * routing, distance and navigation all need a route. getDistance is checked against the sum of
 * straight-line leg lengths from the map SDK's own utility. The tests also cover emulated and
 * fix-driven navigation with their event order, exiting, marker selection and taps, and the view
 * options, map mode and zoom kept on the view.
 */
package com.lk361.flutter_plugin_amp;

import android.graphics.Point;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNaviView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import example.Dart;
import example.Device;
import example.HostActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AMapNaviViewTest {
    /**
     * The "_5" suffix matches view id 5 used in createView.
     */
    private static final String CHANNEL = "com.lk361.flutter_map/AMapNaviView_5";
    private static final LatLng START = new LatLng(30.2465, 120.1505);
    private static final LatLng WAY = new LatLng(30.2636, 120.1247);
    private static final LatLng END = new LatLng(30.2725, 120.1632);
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
    private AMapNaviView view;
    private AMap map;

    @Before
    public void showTheView() throws Exception {
        view = (AMapNaviView) host.createView("com.lk361.flutter_map/AMapNaviView", 5, null).getView();
        map = view.getMap();
        assertEquals(true, Dart.await(host, "onMapLoaded"));
    }

    /**
     * Builds a point's JSON with latEnter and lngEnter set to 0, the given title and star 3.
     */
    private static String point(LatLng at, String title) {
        return "{\"lat\":" + at.latitude + ",\"lng\":" + at.longitude + ",\"latEnter\":0,\"lngEnter\":0,\"title\":\""
                + title + "\",\"star\":3}";
    }

    /**
     * The start is optional so the no-start case can be tested; the reply is awaited with a 5000
     * bound.
     */
    private HostActivity.Reply setPath(boolean withStart) throws InterruptedException {
        Map<String, Object> args = new HashMap<>();
        if (withStart) {
            args.put("start", point(START, "起点"));
        }
        args.put("end", point(END, "终点"));
        args.put("middlePoints", "[" + point(WAY, "途经") + "]");
        args.put("carInfo", "{\"carType\":\"1\",\"carNumber\":\"浙A12345\"}");
        return host.call(CHANNEL, "setPath", args).await(5000);
    }

    /**
     * Lists every message sent to Dart in order, from the host's record.
     */
    private List<String> methods() {
        return host.toDart.stream().map(call -> call.call.method).collect(Collectors.toList());
    }

    @Test
    public void setPathDrawsTheRouteAndGetDistanceGivesItsLength() throws Exception {
        assertEquals(true, setPath(true).value);
        List<Polyline> routes = ReflectionHelpers.getField(map, "polylines");
        // The route's latitudes must come in order start, waypoint, end, so the waypoint lies
        // between the ends.
        assertEquals(Arrays.asList(START.latitude, WAY.latitude, END.latitude),
                routes.get(0).getPoints().stream().map(p -> p.latitude).collect(Collectors.toList()));
        assertEquals(3, map.getMapScreenMarkers().size());
        // Expected length is the sum of the two legs' straight-line distances, rounded;
        // getDistance answers a string, which is parsed and compared within 1.
        long length = Math.round(AMapUtils.calculateLineDistance(START, WAY) + AMapUtils.calculateLineDistance(WAY, END));
        assertEquals(length, Long.parseLong((String) host.call(CHANNEL, "getDistance", null).value), 1);

        LatLng far = new LatLng(30.50, 120.40);
        Map<String, Object> plain = new HashMap<>();
        plain.put("start", "{\"lat\":" + START.latitude + ",\"lng\":" + START.longitude + ",\"title\":\"起点\",\"star\":1}");
        plain.put("end", "{\"lat\":" + far.latitude + ",\"lng\":" + far.longitude + ",\"title\":\"终点\",\"star\":1}");
        // A second setPath with only two plain points replaces the first route, so the distance
        // becomes the single leg to far.
        assertEquals(true, host.call(CHANNEL, "setPath", plain).await(5000).value);
        assertEquals(Math.round(AMapUtils.calculateLineDistance(START, far)),
                Long.parseLong((String) host.call(CHANNEL, "getDistance", null).value), 1);
    }

    @Test
    public void setPathWithoutStartOrFixRepliesFalse() throws Exception {
        // No start and no location fix set, so the plugin has no starting point and replies false.
        assertEquals(false, setPath(false).value);
    }

    @Test
    public void emulatedNaviWalksTheRouteToTheEnd() throws Exception {
        setPath(true);
        assertEquals(true, host.call(CHANNEL, "startNavi", true).value);
        Dart.await(host, "onEndNavi");
        // onMove and onMapLoaded are filtered out and duplicates dropped, leaving the first
        // appearance order of each other event.
        List<String> events = methods().stream().filter(m -> !m.equals("onMove") && !m.equals("onMapLoaded"))
                .distinct().collect(Collectors.toList());
        assertEquals(Arrays.asList("onStartNavi", "pathDistance", "onArrivalPoint", "onEndNavi"), events);
        // Exactly one "onArrivalPoint", with argument 0.
        assertEquals(Arrays.asList((Object) 0), Dart.calls(host, "onArrivalPoint"));
        List<Object> left = Dart.calls(host, "pathDistance");
        // The last distance left is 0, meaning the walk ended at the route's end.
        assertEquals(0, left.get(left.size() - 1));
        // The route line is removed once navigation ends.
        assertTrue(((List<?>) ReflectionHelpers.getField(map, "polylines")).isEmpty());
    }

    @Test
    public void gpsNaviMovesOnWithEachFix() throws Exception {
        setPath(true);
        assertEquals(true, host.call(CHANNEL, "startNavi", false).value);
        // The first of two fixes; each fix should produce one "onMove" and one "pathDistance".
        Device.location(WAY.latitude, WAY.longitude);
        HostActivity.runFor(1200, null);
        Device.location(END.latitude, END.longitude);
        HostActivity.runFor(100, null);
        assertEquals(2, Dart.calls(host, "onMove").size());
        assertEquals(2, Dart.calls(host, "pathDistance").size());
    }

    @Test
    public void exitNaviStopsAndSaysSo() throws Exception {
        setPath(true);
        host.call(CHANNEL, "startNavi", true);
        assertEquals(true, host.call(CHANNEL, "exitNavi", null).value);
        HostActivity.runFor(1500, null);
        // Exiting sends exactly one "onEndNavi" with true, and no distance update is sent once
        // navigation stops.
        assertEquals(Arrays.asList((Object) true), Dart.calls(host, "onEndNavi"));
        assertTrue(Dart.calls(host, "pathDistance").isEmpty());
    }

    @Test
    public void markersAreSelectedTappedAndCleared() throws Exception {
        assertEquals(true, host.call(CHANNEL, "setMark", "[" + point(WAY, "A") + "," + point(END, "B") + "]").value);
        Map<String, Object> select = new HashMap<>();
        select.put("isTop", false);
        select.put("type", 1);
        select.put("center", true);
        host.call(CHANNEL, "setSelect", select);
        // isTop false and type 1 with nothing selected make B current.
        assertEquals("B", JSON.parseObject((String) host.call(CHANNEL, "currentMarker", null).value).getString("title"));
        host.call(CHANNEL, "disSelect", null);
        assertNull(host.call(CHANNEL, "currentMarker", null).value);

        // Centering on the waypoint puts marker A on screen so the projected tap below hits it.
        assertEquals(true, host.call(CHANNEL, "centerPoint", "{\"lat\":" + WAY.latitude + ",\"lng\":" + WAY.longitude + "}").value);
        Point at = map.getProjection().toScreenLocation(WAY);
        host.tap(5, at.x, at.y);
        assertEquals("A", JSON.parseObject((String) Dart.await(host, "onTapPoint")).getString("title"));
        select.put("isTop", true);
        select.put("type", -1);
        host.call(CHANNEL, "setSelect", select);
        // From A, isTop true and type -1 give B.
        assertEquals("B", JSON.parseObject((String) host.call(CHANNEL, "currentMarker", null).value).getString("title"));

        assertEquals(true, host.call(CHANNEL, "clearMark", null).value);
        assertTrue(map.getMapScreenMarkers().isEmpty());
    }

    @Test
    public void aWaypointIsTappedOnARouteWhoseEndHasNoTitle() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("start", point(START, "起点"));
        // The end carries no title or other fields, yet tapping the waypoint must still report its
        // title.
        args.put("end", "{\"lat\":" + END.latitude + ",\"lng\":" + END.longitude + "}");
        args.put("middlePoints", "[" + point(WAY, "途经") + "]");
        assertEquals(true, host.call(CHANNEL, "setPath", args).await(5000).value);
        host.call(CHANNEL, "centerPoint", "{\"lat\":" + WAY.latitude + ",\"lng\":" + WAY.longitude + "}");
        Point at = map.getProjection().toScreenLocation(WAY);
        host.tap(5, at.x, at.y);
        assertEquals("途经", JSON.parseObject((String) Dart.await(host, "onTapPoint")).getString("title"));
    }

    @Test
    public void optionsModeAndZoomAreKeptOnTheView() throws Exception {
        // The options JSON uses the key "flied" for the setter name; "setNaviNight" is stored as
        // "naviNight" in the view options map.
        assertEquals(true, host.call(CHANNEL, "setNaviViewOptions", "{\"flied\":\"setNaviNight\",\"value\":true}").value);
        host.call(CHANNEL, "setNaviViewOptions", "{\"flied\":\"setZoom\",\"value\":15}");
        Map<?, ?> options = ReflectionHelpers.getField(view.getViewOptions(), "options");
        assertEquals(true, options.get("naviNight"));
        assertEquals(15, options.get("zoom"));

        assertEquals(true, host.call(CHANNEL, "naviMapMode", 1).value);
        // naviMapMode stores its argument in the view's naviMode field.
        assertEquals(1, (int) ReflectionHelpers.getField(view, "naviMode"));
        assertEquals(true, host.call(CHANNEL, "zoom", 13).value);
        assertEquals(13, map.getCameraPosition().zoom, 0);
    }
}
