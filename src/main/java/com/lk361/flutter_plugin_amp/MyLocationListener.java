/*
 * Answers pending location requests from the Baidu location callback. Requests queue up through
 * addResult. On each onReceiveLocation the client is stopped and the fix becomes either a data map
 * or an error map. Every queued request is then answered and the queue emptied, so a request added
 * after the callback waits for the next one. A successful fix is also written to the static
 * centerPoint fields of AMapNaviView and AMapBaseView. setResult uses that point as the origin for
 * requests that carry a target point.
 */
package com.lk361.flutter_plugin_amp;

import com.baidu.location.Address;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.HashMap;

class MyLocationListener extends BDAbstractLocationListener {
    private LocationClient mLocationClient;

    /**
     * Requests waiting for the next fix; each is answered and then removed.
     */
    private ArrayList<MyLocationData> dataList = new ArrayList<>();

    /**
     * Known failure LocTypes, filled once in the constructor.
     */
    private HashMap<Integer, LocationResult> errorMap = new HashMap<>();

    MyLocationListener(LocationClient locationClient) {
        mLocationClient = locationClient;
        initData();
    }

    /**
     * Nothing checks for duplicates, so a request added twice is answered twice.
     */
    void addResult(MyLocationData data) {
        dataList.add(data);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Stopping here ends locating after this callback, so the client must be started again for
        // the next fix.
        mLocationClient.stop();
        if(dataList.size() >0){
            // Logs the milliseconds since the oldest queued request.
            System.out.println("================ startLocation 111 time = " + (System.currentTimeMillis()-dataList.get(0).time));
        }
        System.out.println(" MyLocationListener ================ onReceiveLocation 000 ");
        // A null fix answers every queued request with status -1 and code 0.
        if (location == null) {
            setResult(new LocationResult(-1, "location 为null").toJson(), false);
            return;
        }
        int errorCode = location.getLocType();
        // LocType 61 与 161 视为定位成功，其余按错误处理
        if(61 == errorCode || 161 == errorCode) {
            double lat =  location.getLatitude();
            double lng =  location.getLongitude();
            // This must be set before setResult below, which reads AMapBaseView.centerPoint as the
            // origin for distances.
            AMapNaviView.centerPoint = AMapBaseView.centerPoint = new LatLng(lat, lng);
            HashMap<String, Object> data = new HashMap<>();
            data.put("lng", lng);
            data.put("lat", lat);
            data.put("address", location.getAddrStr());
            Address address = location.getAddress();
            if(address != null) {
                HashMap<String, Object> items = new HashMap<>();
                items.put("country", address.country);
                items.put("countryCode", address.countryCode);
                String fullAdcode = address.adcode;
                // For "110105", the city code is "110100" and the province code is "110000". An
                // adcode missing or shorter than four characters gives no codes.
                boolean hasAdcode = fullAdcode != null && fullAdcode.length() >= 4;
                String smallAdcode = hasAdcode ? fullAdcode.substring(0, 4) + "00" : null;
                items.put("province", address.province);
                items.put("provinceCode", hasAdcode ? fullAdcode.substring(0, 2) + "0000" : null);
                items.put("city", address.city);
                items.put("cityCode", smallAdcode);
                items.put("district", address.district);
                items.put("districtCode", fullAdcode);
                items.put("town", address.town);
                items.put("townCode", address.townCode);
                items.put("street", address.street);
                items.put("streetNumber", address.streetNumber);
                items.put("adcode", address.adcode);
                items.put("address", address.address);
                items.put("accuracy", location.getAcc());
                items.put("baseAddress", location.getCity() + location.getProvince() + location.getDistrict() + location.getStreet() + location.getStreetNumber());
                items.put("baseShortAddress", location.getStreet() + location.getStreetNumber());
                items.put("lng", lng);
                items.put("lat", lat);
                data.put("data", items);
            }
            System.out.println(" MyLocationListener ================ onReceiveLocation 111 success = " + errorCode);
            setResult(data, true);
        } else {
            System.out.println(" MyLocationListener ================ onReceiveLocation 111 errorCode = " + errorCode);
            LocationResult errorResult = errorMap.get(errorCode);
            if(errorResult == null) {
                // An unknown type such as 68 goes through the two-argument constructor, so the map
                // holds status 68, code 0 and an empty reason. A known type such as 62 gives
                // status -1 and code 62.
                errorResult = new LocationResult(errorCode, "未定义错误");
                setResult(errorResult.toJson(), false);
            } else {
                setResult(errorResult.toJson(), false);
            }
        }
    }

    /**
     * Failures are also sent through success(), so the Dart side receives an error map rather than
     * an error call. On success, a request with a target point gets the distance from the stored
     * center to that point, and one without gets the data map. Clearing after the loop means this
     * callback answers each request once.
     */
    private void setResult(HashMap<String, Object> result, boolean success) {
        for(int i=0;i<dataList.size();i++){
            MyLocationData data = dataList.get(i);
            if(success){
                if(data.latLng != null){
                    double distance = DistanceUtil.getDistance(AMapBaseView.centerPoint, data.latLng);
                    data.result.success(distance);
                } else {
                    data.result.success(result);
                }
            } else {
                data.result.success(result);
            }
        }
        dataList.clear();
    }

    @Override
    public void onLocDiagnosticMessage(int error, int type, String message){
        // Only stops the client and logs; queued requests stay unanswered until a later
        // onReceiveLocation.
        mLocationClient.stop();
        System.out.println("===== error code = " + error + ", type=" + type + ", reason=" + message);
    }

    /**
     * All nine entries use the three-argument constructor, so their status stays -1 and code
     * carries the LocType.
     */
    private void initData() {
        errorMap.put(62, new LocationResult(62, "定位失败", "无法获取有效定位依据，请检查运营商网络或者WiFi网络是否正常开启，尝试重新请求定位"));
        errorMap.put(63, new LocationResult(63, "网络异常","没有成功向服务器发起请求，请确认当前测试手机网络是否通畅，尝试重新请求定位"));
        errorMap.put(66, new LocationResult(66, "离线定位失败","离线定位失败"));
        errorMap.put(162, new LocationResult(162, "请求串密文解析失败","客户端SO文件加载失败造成，请退出重新进入App"));
        errorMap.put(167, new LocationResult(167, "服务端定位失败","请您检查是否禁用获取位置信息权限，尝试重新请求定位"));
        errorMap.put(505, new LocationResult(505, "AK不存在或者非法","请按照说明文档重新申请AK"));
        errorMap.put(69, new LocationResult(69, "定位开关未打开","定位失败，请检查定位服务开关是否打开"));
        errorMap.put(70, new LocationResult(70, "无定位权限","定位失败，请检查是否授予定位权限"));
        errorMap.put(71, new LocationResult(71, "定位开关未打开且无定位权限","定位失败，请检查定位服务开关是否打开，以及是否授予定位权限"));
    }
    
}
