/*
 * Tests the plugin's shared channel that works without a map view: location and address lookups,
 * distance, geocoding, places around a point, battery whitelist pages, map app checks, permissions
 * and the platform version. Each call is awaited with a 5000 bound. Device state such as the
 * location fix, installed packages and Build fields is set before the call that reads it.
 */
package com.lk361.flutter_plugin_amp;

import android.Manifest;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import example.Device;
import example.HostActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlutterPluginAmpPluginTest {
    private static final String CHANNEL = "com.lk361.flutter_map/AMapView";
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

    private Object call(String method, Object arguments) throws InterruptedException {
        return host.call(CHANNEL, method, arguments).await(5000).value;
    }

    /**
     * Pairs alternate key and value, for example args("end", e, "start", s) gives {end=e,
     * start=s}. An odd count throws ArrayIndexOutOfBoundsException on the last key's value.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void getLocAnswersTheFixWithTheAddressAroundIt() throws Exception {
        // Before any fix has been set, getLoc answers null.
        assertNull(call("getLoc", null));

        Device.location(30.2465, 120.1505);
        // getJustLoc returns the fix with the address fields for that point nested under "data".
        Map<?, ?> fix = (Map<?, ?>) call("getJustLoc", null);
        assertEquals(30.2465, fix.get("lat"));
        Map<?, ?> data = (Map<?, ?>) fix.get("data");
        assertEquals("浙江省杭州市西湖区龙井路1号", data.get("address"));
        assertEquals("西湖风景名胜区", data.get("title"));
        assertEquals("西湖区", data.get("district"));
    }

    @Test
    public void signMeasuresFromTheStartOrFromAFreshFix() throws Exception {
        String end = "{\"lat\":30.2725,\"lng\":120.1632}";
        float fromStart = (float) call("sign", args("end", end, "start", "{\"lat\":30.2465,\"lng\":120.1505}"));
        // Start to end is about 0.026 degrees of latitude and 0.0127 of longitude, roughly 2893 m
        // and 1222 m, which gives the expected 3138 within 1.
        assertEquals(3138, fromStart, 1);
        Device.location(30.2725, 120.1532);
        // Without a start the fresh fix is used. It shares the end's latitude and is 0.01 degrees
        // of longitude away, about 96150 m per degree at that latitude, hence 961.
        assertEquals(961, (float) call("sign", args("end", end)), 1);
    }

    @Test
    public void getLatlonAnswersTheFirstMatchAndEveryMatchInTheCity() throws Exception {
        // With a city, found carries the first match's coordinates and "data" holds a JSON array
        // of all matches in that city.
        Map<?, ?> found = (Map<?, ?>) call("getLatlon", args("address", "站", "city", "深圳"));
        assertEquals(22.6094, found.get("lat"));
        JSONArray matches = JSON.parseArray((String) found.get("data"));
        assertEquals(1, matches.size());
        JSONObject station = matches.getJSONObject(0);
        assertEquals("广东省深圳市龙华区致远中路28号", station.getString("address"));
        assertEquals("440309", station.getString("districtCode"));
        assertEquals(22.6101, station.getDoubleValue("latEnter"), 0);

        // Without a city all 5 matches come back, and a city with no match gives null.
        assertEquals(5, JSON.parseArray((String) ((Map<?, ?>) call("getLatlon", args("address", "站"))).get("data")).size());
        assertNull(call("getLatlon", args("address", "站", "city", "成都")));
    }

    @Test
    public void getLocTurnAddressListsThePlacesAroundThePoint() throws Exception {
        String reply = (String) call("getLocTurnAddress", "{\"lat\":39.9087,\"lng\":116.3975,\"distance\":3000}");
        JSONArray places = JSON.parseArray(reply);
        // Two places within the 3000 distance, nearest first, which is why the first has distance
        // 0.
        assertEquals(2, places.size());
        JSONObject nearest = places.getJSONObject(0);
        assertEquals("天安门", nearest.getString("name"));
        assertEquals(0, nearest.getIntValue("distance"));
        assertEquals("110000", nearest.getString("provinceCode"));
        assertEquals("110100", nearest.getString("cityCode"));
        assertEquals("001000", nearest.getString("townCode"));
        assertEquals("北京站", places.getJSONObject(1).getString("name"));
    }

    @Test
    public void batteryPagesFollowTheWhitelistAndTheMaker() throws Exception {
        assertEquals(false, call("isPowerWhite", null));
        // While the app is not whitelisted, power opens the system request to ignore battery
        // optimizations for this package.
        assertTrue(host.call(CHANNEL, "power", null).answered());
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + host.getPackageName(), request.getDataString());

        PowerManager power = (PowerManager) host.getSystemService(PowerManager.class);
        shadowOf(power).setIgnoringBatteryOptimizations(host.getPackageName(), true);
        assertEquals(true, call("isPowerWhite", null));
        host.call(CHANNEL, "power", null);
        // Once whitelisted, power starts nothing.
        assertNull(shadowOf(host).getNextStartedActivity());

        Device.build("MANUFACTURER", "Xiaomi");
        // With the first manufacturer value set, startWhitesRequest opens that maker's autostart
        // activity.
        assertTrue(host.call(CHANNEL, "startWhitesRequest", null).answered());
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        Device.build("MANUFACTURER", "OPPO");
        // For the second manufacturer, the page is chosen only after its package is installed.
        Device.install("com.oppo.safe", 1);
        host.call(CHANNEL, "startWhitesRequest", null);
        assertEquals("com.oppo.safe", shadowOf(host).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void mapAppsAreCheckedAndOpenedForTheRoute() throws Exception {
        assertEquals("0", call("isAMapExist", null));
        Device.install("com.autonavi.minimap", 1);
        // isAMapExist answers the string "0" or "1" depending on whether the package is installed.
        assertEquals("1", call("isAMapExist", null));
        assertEquals("0", call("isBaiDuMapExist", null));

        assertTrue(host.call(CHANNEL, "openTencentMapRoute", "qqmap://map/routeplan?type=drive&tocoord=30.27,120.16").answered());
        // The route activity is started from the application context, so it is read from there and
        // not from the activity.
        Intent route = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.map", route.getPackage());
        assertEquals("qqmap://map/routeplan?type=drive&tocoord=30.27,120.16", route.getDataString());
    }

    @Test
    public void initPermissionAsksForLocation() throws Exception {
        assertEquals(true, call("initPermission", null));
        // The location permission must be among those in the last request.
        assertTrue(Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void getPlatformVersionAnswersTheAndroidRelease() throws Exception {
        assertEquals("Android 15", call("getPlatformVersion", null));
    }
}
