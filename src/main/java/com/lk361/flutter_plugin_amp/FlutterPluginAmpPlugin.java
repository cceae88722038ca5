/*
 * Handles Flutter method-channel calls for location, address search, reverse geocoding, distance,
 * battery-optimization exemption, autostart settings and opening external map apps, and registers
 * two platform view factories. registerWith stores the context and activity in static fields that
 * every handler reads, so it must run before any call arrives. onMethodCall dispatches on the
 * method name. Location, POI search and reverse geocoding start SDK work and pass the Result to a
 * listener that completes it later, while the other branches reply at once. A successful fix also
 * writes the static centerPoint shared by AMapNaviView and AMapBaseView, and the sign distance is
 * then read back from it.
 */
package com.lk361.flutter_plugin_amp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lk361.flutter_plugin_amp.Utils.Devices;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FlutterPluginAmpPlugin implements MethodCallHandler {

    /**
     * Static because registerWith is static and runs before any handler instance exists; both stay
     * null until registration and are shared by every instance.
     */
    static Context context;
    static Activity activity;
    /**
     * Both are replaced with new objects on every startLocation call, so they only ever refer to
     * the most recent request.
     */
    AMapLocationClientOption mLocationOption;
    AMapLocationClient mLocationClient;
    /**
     * Each package name serves two purposes: isExist uses it to test whether that app is
     * installed, and openMap uses it to pin the route intent to that app.
     */
    private final String BAIDUMAP_PACKAGENAME = "com.baidu.BaiduMap";
    private final String AUTONAVI_PACKAGENAME = "com.autonavi.minimap";
    private final String QQMAP_PACKAGENAME = "com.tencent.map";
    /**
     * Plugin registration.
     */
    public static void registerWith(Registrar registrar) {
        // Assigned before the handler is attached to the channel, so the first incoming call
        // already finds them set.
        context = registrar.context();
        activity = registrar.activity();
        // The Dart side must use this exact channel name, and the two view type strings below must
        // match the names Dart uses when creating platform views.
        MethodChannel channel = new MethodChannel(registrar.messenger(), "com.lk361.flutter_map/AMapView");
        channel.setMethodCallHandler(new FlutterPluginAmpPlugin());
        registrar.platformViewRegistry().registerViewFactory("com.lk361.flutter_map/AMapNaviView", new AmpNaviPlatformViewFactory(registrar));
        registrar.platformViewRegistry().registerViewFactory("com.lk361.flutter_map/AMapBaseView", new AmpBasePlatformViewFactory(registrar));
    }

    /**
     * Sends the whole list in a single runtime request. The answer arrives later in the activity's
     * permission callback with request code 100, and initPermission replies true without waiting
     * for it.
     */
    private static void getPermission() {
        // Runtime permission requests exist only from API 23. Below that the method does nothing,
        // since manifest permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.INTERNET,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            activity.requestPermissions(permissions, 100);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Every branch must finish with exactly one call on result; branches that start
        // asynchronous work leave that call to their listener.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("getLoc") || call.method.equals("getJustLoc")) {      //启动定位
            // Both method names share one path. Passing null for end makes the listener reply with
            // the location map instead of a distance.
            startLocation(result, null);
        } else if (call.method.equals("getLatlon")) {      //根据地址返回经纬度
            getLatlon(call, result);
        } else if (call.method.equals("getLocTurnAddress")) {      //根据经纬度返回位置信息
            getLocTurnAddress(call, result);
        } else if (call.method.equals("sign")) {      //启动签到
            // The arguments are a map whose end value, and optional start value, are JSON text
            // with lat and lng keys, parsed via toString. Example: end {"lat":30.0,"lng":120.0}
            // with no start triggers a fresh fix and replies with its straight-line distance to
            // end.
            Map<String, Object> latLongs = ((Map<String, Object>) call.arguments);
            JSONObject jsonEndObject = JSONObject.parseObject(latLongs.get("end").toString());
            Object start = latLongs.get("start");
            LatLng endLatLng = new LatLng(jsonEndObject.getDouble("lat"), jsonEndObject.getDouble("lng"));
            if (start == null) {
                startLocation(result, endLatLng);
            } else {
                JSONObject jsonStartObject = JSONObject.parseObject(start.toString());
                LatLng startLatLng = new LatLng(jsonStartObject.getDouble("lat"), jsonStartObject.getDouble("lng"));
                // When both points are given no fix is needed; the float distance from
                // calculateLineDistance is returned directly.
                float distance = AMapUtils.calculateLineDistance(startLatLng, endLatLng);
                result.success(distance);
            }
        } else if (call.method.equals("startWhitesRequest")) {      //自动跳转到app自保系统对应的页面
            // Replies null right after trying to launch the settings screen, so Dart is not told
            // whether any screen actually opened.
            openActivity();
            result.success(null);
        } else if (call.method.equals("power")) {      //电池权限申请
            requestIgnoreBatteryOptimizations();
            result.success(null);
        } else if (call.method.equals("isPowerWhite")) {      //电池权限是否加入白名单
            // Replies with a boolean, unlike the installed-app checks below, which reply with the
            // strings "1" or "0".
            result.success(isIgnoringBatteryOptimizations());
        } else if (call.method.equals("initPermission")) {      //权限申请
            getPermission();
            result.success(true);
        } else if (call.method.equals("isBaiDuMapExist")) {      //判断是否安装百度地图
            result.success(isBaiDuMapExist());
        } else if (call.method.equals("isAMapExist")) {      //判断是否安装高德地图
            result.success(isAMapExist());
        } else if (call.method.equals("isTencentExist")) {      //判断是否安装腾讯地图
            result.success(isTencentExist());
        } else if (call.method.equals("openBaiDuMapRoute")) {      //调用百度地图进行路径规划
            // The argument is the complete URI string the target app understands; the plugin only
            // restricts the intent to that app's package.
            openBaiDuMapRoute((String) call.arguments);
            result.success(null);
        } else if (call.method.equals("openAMapRoute")) {      //调用高德地图进行路径规划
            openAMapRoute((String) call.arguments);
            result.success(null);
        } else if (call.method.equals("openTencentMapRoute")) {      //调用腾讯地图进行路径规划
            openTencentMapRoute((String) call.arguments);
            result.success(null);
        } else {
            // Unknown method names report not-implemented, so the Dart future fails instead of
            // never completing.
            result.notImplemented();
        }
    }

    /**
     * Requests a single location fix and completes result from the listener. On success it replies
     * with a map of coordinates and address fields, or, when end is given, with the distance from
     * the fix to end. A nonzero error code or a null location replies null.
     */
    public void startLocation(Result result, LatLng end) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        AMapLocationClientOption.AMapLocationMode mode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
        // The mode defaults to high accuracy. It switches to device sensors only when GPS is
        // enabled and at least one satellite is already used in a fix.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            @SuppressLint("MissingPermission")
            GpsStatus status = locationManager.getGpsStatus(null);
            int maxSatellites = status.getMaxSatellites();
            int useSatellites = 0;
            Iterator<GpsSatellite> iters = status.getSatellites().iterator();
            // Only whether the count is nonzero matters below; the comparison with maxSatellites
            // just bounds the loop.
            while (iters.hasNext() && useSatellites <= maxSatellites) {
                if (iters.next().usedInFix()) {
                    useSatellites++;
                }
            }
            // 有卫星参与定位时仅使用设备定位
            if (useSatellites != 0) {
                mode = AMapLocationClientOption.AMapLocationMode.Device_Sensors;
            }
        }
        //初始化定位
        mLocationClient = new AMapLocationClient(activity);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // The listener runs later on the SDK callback. Because once-location is set below, it is
        // expected to fire once per request and so completes result once.
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        // Both view classes receive the same point. The distance branch below
                        // reads it back from AMapBaseView, so this assignment must happen before
                        // that read.
                        AMapNaviView.centerPoint = AMapBaseView.centerPoint = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        if (end == null) {
                            // lat and lng are placed both at the top level and inside data, so
                            // Dart can read the coordinates either way.
                            Map<String, Object> objs = new HashMap();
                            objs.put("lng", amapLocation.getLongitude());
                            objs.put("lat", amapLocation.getLatitude());
                            Map<String, Object> data = new HashMap();
                            data.put("lng", amapLocation.getLongitude());
                            data.put("lat", amapLocation.getLatitude());
                            data.put("accuracy", amapLocation.getAccuracy());
                            data.put("address", amapLocation.getAddress());
                            // The parts are joined with no separators, in the order city,
                            // province, district, street, street number.
                            data.put("baseAddress", amapLocation.getCity() + amapLocation.getProvince() + amapLocation.getDistrict() + amapLocation.getStreet() + amapLocation.getStreetNum());
                            data.put("baseShortAddress", amapLocation.getStreet() + amapLocation.getStreetNum());
                            data.put("title", amapLocation.getPoiName());
                            data.put("province", amapLocation.getProvince());
                            data.put("city", amapLocation.getCity());
                            data.put("district", amapLocation.getDistrict());
                            objs.put("data", data);
                            result.success(objs);
                        } else {
                            float sign = AMapUtils.calculateLineDistance(AMapBaseView.centerPoint, end);
                            result.success(sign);
                        }
                    } else {
                        // An error code and a null location both reply null, so Dart cannot tell
                        // the two cases apart.
                        result.success(null);
                    }
                } else {
                    result.success(null);
                }
            }
        });
        // Once mode makes the client deliver a single fix and stop, which is what keeps this to
        // one reply per call.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(false);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setLocationMode(mode);
        // 5 * 60 * 1000 = 300000 ms. This interval only matters for continuous location.
        mLocationOption.setInterval(5 * 60 * 1000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // The options must be set before startLocation so that once mode and the chosen mode
        // apply. Stopping first resets any run already in progress on this client.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    /**
     * Turns an address into coordinates using a keyword POI search. It replies with the first
     * hit's lat and lng plus a JSON string listing up to 10 results.
     */
    private void getLatlon(final MethodCall call, final Result result) {
        HashMap<String, Object> aMap = (HashMap<String, Object>) call.arguments;
        // The keyword is the trimmed address and the category is empty. The address key is
        // required. When the city argument is absent, the city falls back to the static
        // AMapNaviView.cityCode.
        PoiSearch.Query query = new PoiSearch.Query(aMap.get("address").toString().trim(), "", aMap.get("city") != null ? aMap.get("city").toString().trim() : AMapNaviView.cityCode);
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);//设置查询页码
        PoiSearch poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                if (i == AMapException.CODE_AMAP_SUCCESS) {
                    if (poiResult != null && poiResult.getPois() != null && poiResult.getPois().size() > 0) {
                        PoiItem poiItem = poiResult.getPois().get(0);
                        final double lat = poiItem.getLatLonPoint().getLatitude();
                        final double lng = poiItem.getLatLonPoint().getLongitude();
                        Map<String, Object> objs = new HashMap();
                        objs.put("lng", lng);
                        objs.put("lat", lat);
                        List<Map<String, Object>> dataArrList = new ArrayList<>();
                        for (PoiItem item : poiResult.getPois()) {
                            String province = item.getProvinceName();
                            String city = item.getCityName();
                            String district = item.getAdName();
                            // Removes the full province, city and district names from the snippet,
                            // then the same names minus their last character, and finally puts the
                            // full names in front. Example: province ABs, city CDs, district EFq
                            // and snippet ABCDsEFq Road 1 reduce to " Road 1", giving ABsCDsEFq
                            // Road 1.
                            String address = item.getSnippet().replace(province, "").replace(city, "").replace(district, "");
                            // The length check stops substring from receiving -1 when a name is
                            // empty.
                            if (province.length() > 0) {
                                address = address.replace(province.substring(0, province.length() - 1), "");
                            }
                            if (city.length() > 0) {
                                address = address.replace(city.substring(0, city.length() - 1), "");
                            }
                            if (district.length() > 0) {
                                address = address.replace(district.substring(0, district.length() - 1), "");
                            }
                            address = province + city + district + address;
                            Map<String, Object> dataArrMap = new HashMap<>();
                            dataArrMap.put("lng", item.getLatLonPoint().getLongitude());
                            dataArrMap.put("lat", item.getLatLonPoint().getLatitude());
                            dataArrMap.put("address", address);
                            dataArrMap.put("name", item.getTitle());
                            dataArrMap.put("province", item.getProvinceName());
                            dataArrMap.put("provinceCode", item.getProvinceCode());
                            dataArrMap.put("city", item.getCityName());
                            dataArrMap.put("cityCode", item.getCityCode());
                            dataArrMap.put("districtCode", item.getAdCode());
                            // Here town holds the district name from getAdName, whereas the
                            // reverse-geocode reply uses the township.
                            dataArrMap.put("town", item.getAdName());
                            if (item.getEnter() != null) {
                                dataArrMap.put("lngEnter", item.getEnter().getLongitude());
                                dataArrMap.put("latEnter", item.getEnter().getLatitude());
                            }
                            dataArrList.add(dataArrMap);
                        }
                        // data is a JSON string, not a nested list, so Dart must decode it. The
                        // top-level lat and lng come from the first POI only.
                        objs.put("data", JSONObject.toJSONString(dataArrList));
                        result.success(objs);
                    } else {
                        result.success(null);
                    }
                } else {
                    // A non-success code, a null result or an empty list all reply null.
                    result.success(null);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        });
        // Returns immediately; onPoiSearched completes result once the search finishes.
        poiSearch.searchPOIAsyn();
    }

    /**
     * @describe: 根据经纬度，逆向获得位置信息
     */
    private void getLocTurnAddress(final MethodCall call, final Result result) {
        // The listener is attached before the query is sent at the end of the method, so the
        // callback is already in place when the query starts.
        GeocodeSearch geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // Replies with a JSON string listing each nearby POI returned by the SDK. Every
                // entry repeats the same province, city, district and township fields, taken from
                // the geocoded address.
                if (regeocodeResult != null) {
                    List<Map<String, Object>> dataArrList = new ArrayList<>();
                    for (PoiItem item : regeocodeResult.getRegeocodeAddress().getPois()) {
                        Map<String, Object> dataArrMap = new HashMap<>();
                        String province = regeocodeResult.getRegeocodeAddress().getProvince();
                        String city = regeocodeResult.getRegeocodeAddress().getCity();
                        String district = regeocodeResult.getRegeocodeAddress().getDistrict();
                        String town = regeocodeResult.getRegeocodeAddress().getTownship();
                        // Uses the same stripping as getLatlon, extended to the township name,
                        // which is also put back in front of the address.
                        String address = item.getSnippet().replace(province, "").replace(city, "").replace(district, "").replace(town, "");

                        if (province.length() > 0) {
                            address = address.replace(province.substring(0, province.length() - 1), "");
                        }
                        if (city.length() > 0) {
                            address = address.replace(city.substring(0, city.length() - 1), "");
                        }
                        if (district.length() > 0) {
                            address = address.replace(district.substring(0, district.length() - 1), "");
                        }
                        if (town.length() > 0) {
                            address = address.replace(town.substring(0, town.length() - 1), "");
                        }
                        address = province + city + district + town + address;
                        dataArrMap.put("distance", item.getDistance());
                        dataArrMap.put("address", address);
                        dataArrMap.put("name", item.getTitle());
                        dataArrMap.put("province", regeocodeResult.getRegeocodeAddress().getProvince());
                        // Both codes are built from the district adcode: its first two digits plus
                        // 0000 for the province, and its first four digits plus 00 for the city.
                        // Example: adcode 330106 gives 330000 and 330100.
                        dataArrMap.put("provinceCode", regeocodeResult.getRegeocodeAddress().getAdCode().substring(0, 2) + "0000");
                        dataArrMap.put("city", regeocodeResult.getRegeocodeAddress().getCity());
                        dataArrMap.put("cityCode", regeocodeResult.getRegeocodeAddress().getAdCode().substring(0, 4) + "00");
                        dataArrMap.put("district", regeocodeResult.getRegeocodeAddress().getDistrict());
                        dataArrMap.put("districtCode", regeocodeResult.getRegeocodeAddress().getAdCode());
                        dataArrMap.put("town", regeocodeResult.getRegeocodeAddress().getTownship());
                        // The town code is the towncode with the district adcode removed, leaving
                        // only the township suffix. Example: towncode 330106001000 with adcode
                        // 330106 gives 001000.
                        dataArrMap.put("townCode", regeocodeResult.getRegeocodeAddress().getTowncode().replace(regeocodeResult.getRegeocodeAddress().getAdCode(), ""));
                        dataArrMap.put("lng", item.getLatLonPoint().getLongitude());
                        dataArrMap.put("lat", item.getLatLonPoint().getLatitude());
                        if (item.getEnter() != null) {
                            dataArrMap.put("lngEnter", item.getEnter().getLongitude());
                            dataArrMap.put("latEnter", item.getEnter().getLatitude());
                        }
                        dataArrList.add(dataArrMap);
                    }
                    result.success(JSONObject.toJSONString(dataArrList));
                } else {
                    result.success(null);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
        // The arguments are JSON text with lat, lng and distance keys. distance is passed to
        // RegeocodeQuery as the search radius, and GeocodeSearch.AMAP selects the coordinate type.
        JSONObject position = JSON.parseObject(call.arguments.toString());
        LatLonPoint latLonPoint = new LatLonPoint(position.getDouble("lat"), position.getDouble("lng"));
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, position.getInteger("distance"), GeocodeSearch.AMAP);
        // Returns immediately; onRegeocodeSearched completes result.
        geocodeSearch.getFromLocationAsyn(query);
    }

    /*
     * 判断是否加入电池优化白名单
     * */
    private boolean isIgnoringBatteryOptimizations() {
        // Stays false when no PowerManager is available.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // Checks this app's own package through the activity, so a registered activity is
            // required.
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
        }
        return isIgnoring;
    }

    /*
     * 申请加入电池优化白名单
     * */
    private void requestIgnoreBatteryOptimizations() {
        try {
            // When the app is already exempt, no dialog is shown.
            if (isIgnoringBatteryOptimizations()) {
                return;
            }
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   //判断当前系统的版本
                // Opens the system dialog that asks the user to exempt this app; the package: URI
                // identifies the app.
                intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the component named below resolves to at least one activity on this device.
     */
    private boolean checkIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.startupapp.StartupAppListActivity"));
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Starts the package's launcher activity. The callers in openActivity rely on a failure here
     * throwing, so they can move on to the next candidate package.
     */
    private void showActivity(String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        activity.startActivity(intent);
    }

    /**
     * Opens an explicit component. If that component does not exist, startActivity throws
     * ActivityNotFoundException, which the fallbacks in openActivity catch.
     */
    private void showActivity(String packageName, String activityDir) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Opens a vendor's autostart or security settings page, chosen by the first Devices check that
     * matches, in the order below. Each try/catch chain tries candidate packages in turn until one
     * starts. If no check matches, nothing is opened.
     */
    private void openActivity() {
        if (Devices.isHuawei()) {
            try {
                showActivity("com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            } catch (Exception e) {
                showActivity("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
            }
        } else if (Devices.isXiaomi()) {
            showActivity("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (Devices.isOPPO()) {
            try {
                showActivity("com.coloros.phonemanager");
            } catch (Exception e) {
                try {
                    showActivity("com.oppo.safe");
                } catch (Exception e1) {
                    try {
                        showActivity("com.coloros.oppoguardelf");
                    } catch (Exception e2) {
                        showActivity("com.coloros.safecenter");
                    }
                }
            }
        } else if (Devices.isVIVO()) {
            showActivity("com.iqoo.secure");
        } else if (Devices.isMeizu()) { // 魅族系统
            showActivity("com.meizu.safe");
        } else if (Devices.isSamsung()) { // 三星
            try {
                showActivity("com.samsung.android.sm_cn");
            } catch (Exception e) {
                showActivity("com.samsung.android.sm");
            }
        } else if (Devices.isLeTV()) { // 乐视
            showActivity("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity");
        } else if (Devices.isSmartisan()) { // 锤子
            showActivity("com.smartisanos.security");
        } else if (Devices.isZTE()) { //中兴
            showActivity("com.zte.heartyservice");
        } else if (Devices.isLENOVO()) { //联想
            showActivity("com.lenovo.powersetting");
        } else if (Devices.isNUBIA()) { //努比亚
            try {
                showActivity("cn.nubia.security2");
            } catch (Exception e) {
                try {
                    showActivity("cn.nubia.security");
                } catch (Exception e1) {
                    // Both candidates failed, so the error is printed and the method returns
                    // normally.
                    System.out.println(e1);
                }
            }
        }
    }

    /**
     * @param packageName 应用包名
     * @describe: 判断是否安装了指定包名的应用
     */
    private boolean isExist(String packageName) {
        // Collects every installed package name and then tests membership. A null package list
        // leaves the list empty, so the result is false.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<String> packageNameList = new ArrayList<>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                packageNameList.add(packageInfo.packageName);
            }
        }
        return packageNameList.contains(packageName);
    }

    /**
     * @param URL:发起导航的url
     * @param packageNamePath:发起导航接口的地图包名
     */
    private void openMap(String URL, String packageNamePath) {
        try {
            Uri uri = Uri.parse(URL);
            Intent it = new Intent();
            // Setting the package restricts the URI to that app. If the app is missing or cannot
            // handle the URI, the exception is caught and only logged.
            it.setPackage(packageNamePath);
            it.setData(uri);
            // NEW_TASK is required because the activity is started from a Context rather than an
            // Activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            Log.e("地图插件,方法名称[openMap]", e.getMessage());
        }
    }

    /**
     * 判断是否安装百度地图
     */
    private String isBaiDuMapExist() {
        // Returns the string 1 or 0 rather than a boolean, so Dart must compare the reply as text;
        // the other two checks follow the same convention.
        if (isExist(BAIDUMAP_PACKAGENAME)) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * 判断是否安装高德地图
     */
    private String isAMapExist() {
        if (isExist(AUTONAVI_PACKAGENAME)) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * 判断是否安装腾讯地图
     */
    private String isTencentExist() {
        if (isExist(QQMAP_PACKAGENAME)) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * 调用百度地图进行路径规划
     */
    private void openBaiDuMapRoute(String URL) {
        // The three route helpers differ only in the package constant they pass to openMap.
        openMap(URL, BAIDUMAP_PACKAGENAME);
    }

    /**
     * 调用高德地图进行路径规划
     */
    private void openAMapRoute(String URL) {
        openMap(URL, AUTONAVI_PACKAGENAME);
    }

    /**
     * 调用腾讯地图进行路径规划
     */
    private void openTencentMapRoute(String URL) {
        openMap(URL, QQMAP_PACKAGENAME);
    }
}
