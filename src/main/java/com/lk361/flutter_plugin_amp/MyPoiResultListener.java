/*
 * Turns a POI search callback into one reply on a Flutter method channel. Each listener holds a
 * single pending MethodChannel.Result, and onGetPoiResult answers it once per callback: with an
 * ErrorResult for a null result or a non-zero status, an empty ErrorResult when nothing was found,
 * or a map holding the first hit's coordinates plus a JSON string describing every hit. The detail
 * and indoor callbacks only log and never reply.
 */
package com.lk361.flutter_plugin_amp;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class MyPoiResultListener implements OnGetPoiSearchResultListener {
    /**
     * The pending reply. A Flutter Result accepts only one answer, so each instance serves a
     * single search.
     */
    private MethodChannel.Result result;

    MyPoiResultListener(MethodChannel.Result result){
        this.result = result;
    }

    @Override
    public void onGetPoiResult(PoiResult rsl) {
        System.out.println(" onGetPoiResult ");
        ErrorManager errorManager =  ErrorManager.instance();
        // A null result replies with code -2 instead of throwing, so the Dart side still gets an
        // answer.
        if (rsl == null) {
            result.success(new ErrorResult(-2, "请求返回null").toJson());
        }else if(rsl.status == 0){
            List<PoiInfo> poiList = rsl.getAllPoi();
            // A null or empty hit list replies with code 0 and an empty message, which keeps "no
            // hits" apart from a failed search.
            if(poiList != null && poiList.size()!=0){
                PoiInfo poi0 = poiList.get(0);
                LatLng location = poi0.getLocation();
                // The top-level lng and lat come from the first hit only. Every hit, including the
                // first, is repeated inside data.
                Map p0 = new HashMap();
                p0.put("lng", location.longitude);
                p0.put("lat", location.latitude);
                List alist = new ArrayList();
                for (PoiInfo poiInfo:poiList) {
                    String provinceStr = Objects.toString(poiInfo.getProvince(), "");
                    String cityStr = Objects.toString(poiInfo.getCity(), "");
                    String areaStr = Objects.toString(poiInfo.getArea(), "");
                    // Strips province, city and area out of the address, then prefixes them once.
                    // With province "Prov", city "City", area "Dist" and address "CityDist 5 Rd",
                    // this gives " 5 Rd" and then "ProvCityDist 5 Rd". A missing part counts as "".
                    String detailAddr = Objects.toString(poiInfo.getAddress(), "")
                            .replace(provinceStr,"")
                            .replace(cityStr,"")
                            .replace(areaStr,"");

                    String address = provinceStr + cityStr + areaStr + detailAddr;

                    Map p = new HashMap();
                    p.put("lng", poiInfo.getLocation().longitude);
                    p.put("lat", poiInfo.getLocation().latitude);
                    p.put("address", address);
                    p.put("name", poiInfo.getName());

                    // Codes are derived by truncating adCode. For example, 110105 gives province
                    // 110000 and city 110100; a code shorter than four digits gives none.
                    String adCode = poiInfo.getAdCode() +"";
                    System.out.println( "================== getAdCode = " + adCode );
                    boolean hasAdCode = adCode.length() >= 4;
                    // The province, city and town keys carry the raw names, even though the
                    // address above was rebuilt from them. A missing name stays null here instead
                    // of becoming "".
                    p.put("province", poiInfo.getProvince());
                    p.put("provinceCode", hasAdCode ? adCode.substring(0,2) +"0000" : null);
                    p.put("city", poiInfo.getCity());
                    p.put("cityCode", hasAdCode ? adCode.substring(0,4) +"00" : null);
                    p.put("town", poiInfo.getArea());

                    // The entrance coordinates lngEnter and latEnter are added only when both the
                    // detail info and its navi location exist. Otherwise the keys are absent
                    // rather than null.
                    if(poiInfo.poiDetailInfo != null ){
                        if(poiInfo.poiDetailInfo.naviLocation != null ){
                            p.put("lngEnter", poiInfo.poiDetailInfo.naviLocation.longitude );
                            p.put("latEnter", poiInfo.poiDetailInfo.naviLocation.latitude );
                        }
                    }
                    alist.add(p);
                }

                // data is a JSON string, not a list, so the receiver has to decode it a second
                // time.
                p0.put("data", JSONObject.toJSONString(alist));
                result.success(p0);
            }else{
                result.success(new ErrorResult(0,"").toJson());
            }
        }else{
            // A non-zero status replies with whatever ErrorResult ErrorManager maps that status
            // to.
            result.success(errorManager.getErrorResult(rsl.status).toJson());
        }
    }

    /**
     * Detail and indoor searches are not converted. These callbacks log and never call the Result.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        System.out.println(" onGetPoiDetailResult ");
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult result) {
        System.out.println(" onGetPoiDetailResult ");
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult result) {
        System.out.println(" onGetPoiIndoorResult ");
    }
}
