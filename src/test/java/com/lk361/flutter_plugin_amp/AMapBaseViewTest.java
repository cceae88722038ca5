/*
 * Tests the map platform view, created with id 3, over its per-view channel. Before each test the
 * static centerPoint is cleared, the view is created, the test waits for "onMapLoaded" and centers
 * the camera between the two sample points, so screen taps map to known places. Helpers tap at a
 * LatLng by projecting it to pixels and wait for marker batches that the view adds on its own
 * thread. The tests cover the company marker and its range circle, marker selection and clearing,
 * the clustered overlay, routes, the location fix, the center pin and zoom, and the call after the
 * view is disposed.
 */
package com.lk361.flutter_plugin_amp;

import android.graphics.Point;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.Dart;
import example.Device;
import example.HostActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AMapBaseViewTest {
    /**
     * The "_3" suffix matches the view id passed to createView, so calls reach that one view.
     */
    private static final String CHANNEL = "com.lk361.flutter_map/AMapBaseView_3";
    /**
     * A and B lie 0.001 degrees apart in both latitude and longitude, close enough for both to be
     * on screen at the test's center.
     */
    private static final String A = "{\"lat\":30.2500,\"lng\":120.1500,\"title\":\"A\",\"star\":1}";
    private static final String B = "{\"lat\":30.2510,\"lng\":120.1510,\"title\":\"B\",\"star\":2}";
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
    private AMap map;

    @Before
    public void showTheView() throws Exception {
        // centerPoint is static, so it is cleared before creating the view to keep one test's
        // center out of the next.
        AMapBaseView.centerPoint = null;
        map = ((MapView) host.createView("com.lk361.flutter_map/AMapBaseView", 3, null).getView()).getMap();
        Dart.await(host, "onMapLoaded");
        // 30.2505/120.1505 is the midpoint of A and B, which puts both markers in view.
        host.call(CHANNEL, "centerPoint", "{\"lat\":30.2505,\"lng\":120.1505}");
        HostActivity.runFor(100, null);
    }

    private Object call(String method, Object arguments) {
        return host.call(CHANNEL, method, arguments).value;
    }

    /**
     * Builds setMark arguments: the points as a JSON string, with isCompany false, isClient true
     * and isNear false.
     */
    private Map<String, Object> marks(String points) {
        Map<String, Object> args = new HashMap<>();
        args.put("points", points);
        args.put("isCompany", false);
        args.put("isClient", true);
        args.put("isNear", false);
        return args;
    }

    private void tap(LatLng at) throws InterruptedException {
        // Screen pixels come from the map's projection, so taps land on the marker at that LatLng
        // for the current camera.
        Point p = map.getProjection().toScreenLocation(at);
        host.tap(3, p.x, p.y);
        HostActivity.runFor(100, null);
    }

    /** The markers are added on the view's own thread, which then has to finish its batch. */
    private void awaitMarkers(int count) throws InterruptedException {
        HostActivity.runFor(5000, () -> map.getMapScreenMarkers().size() == count);
        // The extra 300 lets the rest of the batch land, so a surplus marker fails the count
        // assertion that follows.
        HostActivity.runFor(300, null);
        assertEquals(count, map.getMapScreenMarkers().size());
    }

    @Test
    public void setCompanyShowsItsMarkerAndRange() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("type", 1);
        // The distance 500 becomes the circle radius asserted below.
        args.put("point", "{\"lat\":30.2465,\"lng\":120.1505,\"distance\":500,\"company\":\"总部\"}");
        assertEquals(true, call("setCompany", args));
        assertEquals(1, map.getMapScreenMarkers().size());
        // circles is read by reflection from the map object, since the test has no other handle on
        // the drawn circle.
        List<?> circles = ReflectionHelpers.getField(map, "circles");
        assertEquals(500.0, ((com.amap.api.maps.model.Circle) circles.get(0)).getRadius(), 0);
        tap(new LatLng(30.2465, 120.1505));
        // Tapping the company marker selects nothing, so currentMarker stays null.
        assertNull(call("currentMarker", null));
    }

    @Test
    public void markersAreSelectedByIndexStepOrTapAndCleared() throws Exception {
        assertEquals(true, call("setMark", marks("[" + A + "," + B + "]")));
        awaitMarkers(2);
        Map<String, Object> select = new HashMap<>();
        select.put("isTop", true);
        select.put("type", 1);
        select.put("center", true);
        // With isTop true and type 1, B becomes current; the same call with type -1 then gives A.
        call("setSelect", select);
        assertEquals("B", JSON.parseObject((String) call("currentMarker", null)).getString("title"));
        select.put("type", -1);
        call("setSelect", select);
        assertEquals("A", JSON.parseObject((String) call("currentMarker", null)).getString("title"));
        call("disSelect", null);
        assertNull(call("currentMarker", null));

        // Tapping at B's position selects B and also sends its JSON to Dart as "onTapPoint".
        tap(new LatLng(30.2510, 120.1510));
        assertEquals("B", JSON.parseObject((String) Dart.await(host, "onTapPoint")).getString("title"));
        select.put("isTop", false);
        // With B selected, isTop false and type -1 make A current.
        call("setSelect", select);
        assertEquals("A", JSON.parseObject((String) call("currentMarker", null)).getString("title"));
        assertEquals(true, call("clearMark", null));
        // clearMark removes every marker and also drops the selection.
        assertTrue(map.getMapScreenMarkers().isEmpty());
        assertNull(call("currentMarker", null));
        // with nothing left to select, neither a step nor an index past the end fails
        assertEquals(true, call("setSelect", select));
        select.put("type", 5);
        assertEquals(true, call("setSelect", select));
        assertNull(call("currentMarker", null));
    }

    @Test
    public void overlayDrawsClustersAndLabelsAndZoomsOnATappedCluster() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("showTitle", true);
        // Three points: A, a cluster entry with pointscount 12, and one at 10,10, which lies far
        // outside the view.
        args.put("points", "[" + A + ",{\"lat\":30.2490,\"lng\":120.1490,\"iscluster\":true,\"pointscount\":12},"
                + "{\"lat\":10.0,\"lng\":10.0,\"title\":\"far away\"}]");
        assertEquals(true, call("onMultiPointOverlay", args));
        // Only two markers are expected on screen, because the far point is outside the current
        // view.
        awaitMarkers(2);
        float zoom = map.getCameraPosition().zoom;
        tap(new LatLng(30.2490, 120.1490));
        // The expected level is the truncated zoom plus 2; for example 15.7 gives 17.
        assertEquals((int) zoom + 2, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void setLineDrawsTheRouteBetweenItsEnds() throws Exception {
        // A route through A, the midpoint and B: the polyline keeps all 3 points, but only the two
        // ends get markers.
        assertEquals(true, call("setLine", "[" + A + ",{\"lat\":30.2505,\"lng\":120.1505}," + B + "]"));
        List<Polyline> lines = ReflectionHelpers.getField(map, "polylines");
        assertEquals(3, lines.get(0).getPoints().size());
        List<Marker> ends = map.getMapScreenMarkers();
        assertEquals(2, ends.size());
        // The second end marker sits at B's latitude, 30.2510.
        assertEquals(30.2510, ends.get(1).getPosition().latitude, 0);
        tap(new LatLng(30.2500, 120.1500));
        assertNull(call("currentMarker", null));
        // Tapping a route end selects nothing and sends no "onTapPoint" to Dart.
        assertTrue(Dart.calls(host, "onTapPoint").isEmpty());
    }

    @Test
    public void markersStaySelectableBesideAOnePointRoute() throws Exception {
        call("setLine", "[" + B + "]");
        call("setMark", marks("[" + A + "]"));
        // The one-point route's marker and A's marker make two.
        awaitMarkers(2);
        tap(new LatLng(30.2500, 120.1500));
        assertEquals("A", JSON.parseObject((String) call("currentMarker", null)).getString("title"));
    }

    @Test
    public void showMyLocationSendsEachFix() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("isIcon", false);
        args.put("isButton", true);
        args.put("isActivate", true);
        args.put("zoomPosition", 1);
        // A first fix is set before the call and the second comes after, so "onMove" carries the
        // later one.
        Device.location(30.0, 120.0);
        assertEquals(true, call("showMyLocation", args));
        Device.location(30.2601, 120.1602);
        Map<?, ?> moved = (Map<?, ?>) Dart.await(host, "onMove");
        assertEquals(30.2601, moved.get("lat"));
        // The camera follows the fix as well.
        assertEquals(30.2601, map.getCameraPosition().target.latitude, 0);
    }

    @Test
    public void mapPointSendsThePointUnderThePinWhenTheCameraStops() throws Exception {
        // before any fix the pin goes to the middle of the map
        assertEquals(true, call("mapPoint", null));
        // The pin's latitude matches the center set in @Before, 30.2505.
        assertEquals(30.2505, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-4);
        // With a point given, the pin and the camera move there and the reported point follows.
        assertEquals(true, call("mapPoint", "{\"lat\":30.2400,\"lng\":120.1400}"));
        HostActivity.runFor(100, null);
        Map<?, ?> point = (Map<?, ?>) Dart.await(host, "onMapPoint");
        assertEquals(30.24, point.get("lat"));
        tap(new LatLng(30.2450, 120.1450));
        // Reads the most recent "onMapPoint", the one sent after the tap moved the camera.
        point = (Map<?, ?>) Dart.calls(host, "onMapPoint").get(Dart.calls(host, "onMapPoint").size() - 1);
        assertEquals(30.245, (double) point.get("lat"), 1e-4);
        Marker pin = map.getMapScreenMarkers().get(0);
        assertEquals(30.245, pin.getPosition().latitude, 1e-4);
    }

    @Test
    public void zoomChangesTheCameraLevel() throws Exception {
        assertEquals(true, call("zoom", 12));
        HostActivity.runFor(100, null);
        // The zoom level arrives nested under "data" of an "onMapPoint" message.
        Map<?, ?> data = (Map<?, ?>) ((Map<?, ?>) Dart.await(host, "onMapPoint")).get("data");
        assertEquals(12.0, ((Number) data.get("zoomlevel")).doubleValue(), 0);
        host.disposeView(3);
        // After dispose the per-view channel has no handler, so the call is not delivered at all.
        assertFalse(host.call(CHANNEL, "zoom", 14).delivered);
    }
}
