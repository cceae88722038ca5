/*
 * Hosts a native navigation map as a Flutter platform view, driven by method calls on a per-view
 * channel and reporting events back over that same channel. A "setPath" call brings start, end,
 * waypoint and optional truck data. setPath draws the markers, creates the navigator on first use
 * and asks for driving routes, and its reply waits until the route success or failure callback
 * answers it. Calculated routes are drawn as overlays keyed by route id, the first one is
 * highlighted and selected, and polyline taps switch between them. Marker selection (curMarker,
 * curIndex, each marker's z-index and icon) is shared by marker taps, the "setSelect"/"disSelect"
 * calls and next/previous cycling. Navigator callbacks forward arrival, remaining distance and
 * location to Flutter.
 */
package com.lk361.flutter_plugin_amp;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.lk361.flutter_plugin_amp.view.RatingBar;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the navigator in initAMapNavi, so the overridden callbacks below run on
 * navigation events, and also serves as the channel's call handler.
 */
public class AMapNaviView extends DefaultAMapNaviListener implements PlatformView, MethodChannel.MethodCallHandler {

    int routeKey; //选中的路线id
    /**
     * Built by setPath from "carInfo" and handed to the navigator in initAMapNavi; pauseNavi and
     * dispose set it back to null.
     */
    AMapCarInfo aMapCarInfo;
    /**
     * Reply of the latest "setPath" call, answered and set to null by onCalculateRouteSuccess or
     * onCalculateRouteFailure.
     */
    MethodChannel.Result result;
    Context context;
    /**
     * The native view returned by getView; dispose destroys it and sets it to null.
     */
    protected com.amap.api.navi.AMapNaviView mAMapNaviView;
    /**
     * Null until the first "setPath" creates it in initAMapNavi; changeRoute and the "startNavi"
     * branch dereference it, so they rely on setPath having run.
     */
    protected AMapNavi mAMapNavi;

    /**
     * Selectable markers, from "setMark" or from waypoints; each one's z-index starts as its
     * position here, and setDisSelect restores that z-index from curIndex.
     */
    final List<Marker> markers = new ArrayList<>();
    /**
     * sList holds at most one start and eList one end, both rebuilt on each setPath; an empty
     * sList makes startRoute use the overload without start points.
     */
    final List<NaviLatLng> sList = new ArrayList<>();
    final List<NaviLatLng> eList = new ArrayList<>();
    List<NaviLatLng> mWayPointList = new ArrayList<>();
    /**
     * markerStart and markerEnd are made by setPath only when the point has a title; curMarker is
     * the selected marker, or null when none is selected.
     */
    Marker markerStart, markerEnd, markerCompany, curMarker;
    /**
     * drawCircle removes the previous circle before adding one, so at most one is on the map.
     */
    Circle circle;
    Polyline line;
    /**
     * Position of curMarker in markers; setDisSelect writes it back as that marker's z-index.
     */
    int curIndex;
    MethodChannel channel;
    /**
     * Shortest total length among routes drawn since the last setPath, with 0 meaning none yet;
     * "getDistance" returns it as text.
     */
    int distance = 0;
    /**
     * Keyed by route id, while changeRoute and the polyline listener address it by position via
     * keyAt, so a position and a route id are different numbers.
     */
    private SparseArray<RouteOverLay> routeOverlays = new SparseArray<>();
    /**
     * Read by getBitmap: showTitle false hides marker labels, showStar true shows the rating bar
     * filled with the marker's "star" value.
     */
    boolean showTitle = true;
    boolean showStar = false;
    /**
     * Position of the last marker added by setMark(JSONArray), or -1 after clearOptions.
     */
    int count = -1;
    /**
     * Raw JSON of the last setPath start and end, sent to Flutter by the marker click listener
     * when a tapped marker carries no JSON object.
     */
    JSONObject startObj, endObj;
    public static String cityCode;
    float zoom;
    /**
     * Static, so it is shared by every view of this class: it holds the latest navigator location
     * and is used by "centerPoint" without arguments and on map load.
     */
    public static LatLng centerPoint;

    /**
     * The channel name embeds the view id; for id 3 it is "com.lk361.flutter_map/AMapNaviView_3",
     * so each view answers only its own Dart side.
     */
    public AMapNaviView(Context context, PluginRegistry.Registrar registrar, int id) {
        this.context = context;
        channel = new MethodChannel(registrar.messenger(), "com.lk361.flutter_map/AMapNaviView_" + id);
        channel.setMethodCallHandler(this);
        Log.e("=================", "created id" + id);
        initView();
    }

    /**
     * Builds the map view with no saved state, turns on indoor maps, disables rotate and tilt
     * gestures, and attaches the map-load, marker-click and polyline-click listeners.
     */
    private void initView() {
        mAMapNaviView = new com.amap.api.navi.AMapNaviView(context);
        mAMapNaviView.onCreate(null);
        mAMapNaviView.getMap().showIndoorMap(true);
        mAMapNaviView.setOnMapLoadedListener(new SendOnMapLoadedListener());
        mAMapNaviView.setOnMarkerClickListener(new OnMarkClick());

        UiSettings uiSettings = mAMapNaviView.getMap().getUiSettings();
        if (uiSettings != null) {
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
        }
        mAMapNaviView.setOnPolylineClickListener(new AMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                // A tap on a line with the same number of points as the last tapped line counts as
                // a repeat and changes nothing.
                if (line != null && line.getPoints().size() == polyline.getPoints().size()) {
                    return;
                }
                line = polyline;
                // The z-index is used as a position in routeOverlays. For three routes with
                // position 1 selected, changeRoute gives the others 0 and 2 and the selected one
                // 3, which equals the size, so a tap on it stops at the id == size check.
                int id = (int) polyline.getZIndex();
                changeRoute(id);
            }
        });
    }

    /**
     * id is a position in routeOverlays, not a route id. With one route, that route is just
     * selected. Otherwise the route at that position becomes fully opaque on top (z-index = size),
     * and every other route gets 40% transparency with its position as its z-index.
     */
    private void changeRoute(int id) {
        int size = routeOverlays.size();
        if (size == 1) {
            mAMapNavi.selectRouteId(routeOverlays.keyAt(0));
            return;
        }
        // A value equal to the size is the z-index of the already highlighted overlay, so nothing
        // changes.
        if (id == routeOverlays.size()) {
            return;
        }
        int key = routeOverlays.keyAt(id);
        for (int i = 0; i < routeOverlays.size(); i++) {
            int routeId = routeOverlays.keyAt(i);
            if (routeId != key) {
                routeOverlays.get(routeId).setTransparency(0.4f);
                routeOverlays.get(routeId).setZindex(i);
            } else {
                routeOverlays.get(routeId).setTransparency(1f);
                routeOverlays.get(routeId).setZindex(size);
            }
        }
        routeKey = key;
        mAMapNavi.selectRouteId(key);
    }

    @Override
    public void onArrivedWayPoint(int i) {
        super.onArrivedWayPoint(i);
        channel.invokeMethod("onArrivalPoint", i);

    }

    @Override
    public void onArriveDestination() {
        super.onArriveDestination();
        pauseNavi();
        channel.invokeMethod("onEndNavi", true);
    }

    @Override
    public void onStartNavi(int naviMode) {
        super.onStartNavi(naviMode);
        clearRoute();
        channel.invokeMethod("onStartNavi", true);
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        super.onNaviInfoUpdate(naviInfo);
        channel.invokeMethod("pathDistance", naviInfo.getPathRetainDistance());
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        super.onLocationChange(location);
        Map<String, Object> rsp = new HashMap<>();
        rsp.put("lng", location.getCoord().getLongitude());
        rsp.put("lat", location.getCoord().getLatitude());
        centerPoint = new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude());
        channel.invokeMethod("onMove", rsp);
    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        super.onCalculateRouteSuccess(ints);
        // 通过传入路线id绘制路线
        HashMap<Integer, AMapNaviPath> mAMapNaviPaths = mAMapNavi.getNaviPaths();
        for (int i = 0; i < ints.length; i++) {
            AMapNaviPath path = mAMapNaviPaths.get(ints[i]);
            if (path != null) {
                drawRoutes(ints[i], path);
            }
        }
        changeRoute(0);
        mAMapNaviView.displayOverview();
        // Answers the reply held back by the "setPath" call, once: a later recalculation while
        // navigating finds none.
        if (result != null) {
            result.success(true);
            result = null;
        }
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        super.onCalculateRouteFailure(aMapCalcRouteResult);
        if (result != null) {
            result.success(false);
            result = null;
        }
    }

    /**
     * 绘制路线并处理数据
     *
     * @param routeId
     * @param path
     */
    private void drawRoutes(int routeId, AMapNaviPath path) {
        RouteOverLay routeOverLay = new RouteOverLay(mAMapNaviView.getMap(), path, context);
        routeOverLay.setTrafficLine(true);
        // 设置路况灯牌是否显示
        routeOverLay.setTrafficLightsVisible(false);
        // 添加到地图上
        routeOverLay.addToMap();
        if (distance > path.getAllLength()) {
            distance = path.getAllLength();
        }
        if (distance == 0) {
            distance = path.getAllLength();
        }
        // Stored under the route id, so changeRoute and clearRoute can reach the overlay later.
        routeOverlays.put(routeId, routeOverLay);
    }

    /**
     * Takes every overlay off the map and then empties the array, so changeRoute sees no routes
     * until new ones are drawn.
     */
    private void clearRoute() {
        for (int i = 0; i < routeOverlays.size(); i++) {
            RouteOverLay routeOverlay = routeOverlays.valueAt(i);
            routeOverlay.removeFromMap();
        }
        routeOverlays.clear();
    }

    @Override
    public View getView() {
        return mAMapNaviView;
    }

    /**
     * Dropping the car info means a later setPath without "carInfo" does not hand the old vehicle
     * to the navigator. The null check covers calls before any setPath.
     */
    void pauseNavi() {
        aMapCarInfo = null;
        if (mAMapNavi != null) {
            mAMapNavi.stopNavi();
            mAMapNavi.stopGPS();
        }
    }

    @Override
    public void dispose() {
        // The channel lets go of the view, and the map view is destroyed and released. The
        // navigator is then stopped and this listener is detached, so later callbacks do not
        // reach a disposed view.
        aMapCarInfo = null;
        channel.setMethodCallHandler(null);
        mAMapNaviView.onDestroy();
        mAMapNaviView = null;
        if (mAMapNavi != null) {
            mAMapNavi.stopNavi();
            mAMapNavi.stopGPS();
            mAMapNavi.removeAMapNaviListener(this);
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.method.equals("setNaviViewOptions")) {
            // Expects a JSON map with keys "flied" and "value"; a value that is neither boolean
            // nor integer changes nothing but is still answered true.
            JSONObject call = JSON.parseObject(methodCall.arguments.toString());
            String field = call.getString("flied");
            Object obj = call.get("value");
            if (obj instanceof Boolean) {
                setNaviViewOptions(field, (Boolean) obj);
            } else if (obj instanceof Integer) {
                setNaviViewOptions(field, (Integer) obj);
            }
            setResult(result, true);
        } else if (methodCall.method.equals("setPath")) {
            setPath((HashMap<String, Object>) methodCall.arguments);
            // Stored for onCalculateRouteSuccess or onCalculateRouteFailure to answer.
            this.result = result;
        } else if (methodCall.method.equals("getDistance")) {
            // The reply is text, for example "9000", or "0" before any route was drawn.
            result.success(distance + "");
        } else if (methodCall.method.equals("naviMapMode")) {
            mAMapNaviView.setNaviMode(((Integer) methodCall.arguments));
            result.success(true);
        } else if (methodCall.method.equals("setMark")) {
            // Takes a JSON array of point objects with "lat" and "lng", plus optional "title",
            // "showMark" and "star".
            setMark(JSONObject.parseArray(methodCall.arguments.toString()));
            setResult(result, true);
        } else if (methodCall.method.equals("startNavi")) {
            mAMapNavi.startSpeak();
            // A null argument counts as false, so plain GPS guidance is the default.
            boolean isEmulator = methodCall.arguments == null ? false : (boolean) methodCall.arguments;
            // 2：模拟导航，1：GPS导航
            setResult(result, mAMapNavi.startNavi(isEmulator ? 2 : 1));
        } else if (methodCall.method.equals("exitNavi")) {
            // Answers first, then stops guidance and reports the end to Flutter as
            // onArriveDestination does.
            setResult(result, true);
            pauseNavi();
            channel.invokeMethod("onEndNavi", true);
        } else if (methodCall.method.equals("clearMark")) {
            clearOptions();
            setResult(result, true);
        } else if (methodCall.method.equals("disSelect")) {
            // Restores the selected marker's plain icon and z-index before clearing the selection;
            // with nothing selected it only answers.
            if (curMarker != null) {
                setDisSelect();
                curMarker = null;
            }
            setResult(result, true);
        } else if (methodCall.method.equals("setSelect")) {
            // "type" -1 means step with "isTop"; any other value is a marker position. "center"
            // only matters for a position, since stepping always centers.
            Map map = (HashMap) methodCall.arguments;
            boolean next = (boolean) map.get("isTop");
            int type = (int) map.get("type");
            boolean center = (boolean) map.get("center");
            if (curMarker != null) {
                // The previous marker gets its plain icon and list z-index back before another one
                // is selected.
                setDisSelect();
            }
            if (type != -1) {
                setSelect(type, center);
            } else {
                setSelect(next);
            }
            setResult(result, true);
        } else if (methodCall.method.equals("centerPoint")) {
            // With a {lat, lng} argument, centers there; without one, centers on the last
            // navigator location. Either way the zoom stays as it is (range 0).
            if (methodCall.arguments != null) {
                JSONObject call = JSON.parseObject(methodCall.arguments.toString());
                setCenterPoint(new LatLng(getDoubleValue(call, "lat"), getDoubleValue(call, "lng")), 0);
            } else {
                setCenterPoint(centerPoint, 0);
            }
            setResult(result, true);
        } else if (methodCall.method.equals("zoom")) {
            mAMapNaviView.getMap().animateCamera(CameraUpdateFactory.zoomTo((int) methodCall.arguments));
            setResult(result, true);
        } else if (methodCall.method.equals("currentMarker")) {
            // Returns the selected marker's JSON data as text, including the "tagType" that
            // setMarkOption wrote into it, or null when nothing is selected.
            result.success(curMarker != null ? curMarker.getObject().toString() : null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 自动切换选中标记
     */
    private void showCurrentMarker(int index) {
        curMarker = markers.get(index);
        curIndex = index;
        JSONObject obj = (JSONObject) curMarker.getObject();
        boolean showMark = false;
        if (obj.containsKey("showMark") && obj.get("showMark") != null) {
            showMark = obj.getBoolean("showMark");
        }
        setSelect(curMarker, showMark);
    }

    /**
     * 设置上 / 下 一个为选中状态
     *
     * @param isTop true 为选择上一个状态，false为选择下一个状态
     */
    private void setSelect(boolean isTop) {
        // true moves to the next index, wrapping from the last marker to 0. false moves to the
        // previous index, wrapping from 0 to the last. With no markers nothing is selected.
        if (markers.isEmpty()) {
            return;
        }
        if (isTop) {
            if (curIndex < markers.size() - 1) {
                showCurrentMarker(curIndex + 1);
            } else {
                showCurrentMarker(0);
            }
        } else {
            if (curIndex == 0) {
                showCurrentMarker(markers.size() - 1);
            } else {
                showCurrentMarker(curIndex - 1);
            }
        }
        // Centers on the newly selected marker and keeps the current zoom.
        setCenterPoint(curMarker.getPosition(), 0);
    }

    /**
     * 根据传过来的序列设置为选中状态
     *
     * @param type   序列值
     * @param center 是否需要设置中心点
     */
    private void setSelect(int type, boolean center) {
        // An out-of-range type leaves the selection unchanged. Centering then uses whatever marker
        // is already current, if any.
        if (type < markers.size()) {
            showCurrentMarker(type);
        }
        if (center && curMarker != null) {
            setCenterPoint(curMarker.getPosition(), 0);
        }
    }

    /**
     * 设置未选中状态
     */
    private void setDisSelect() {
        JSONObject obj = (JSONObject) curMarker.getObject();
        boolean showMark = false;
        if (obj.containsKey("showMark") && obj.get("showMark") != null) {
            showMark = obj.getBoolean("showMark");
        }
        setDisSelect(showMark);
    }

    /**
     * Builds marker options: type 1, 2 or 3 picks an icon, and any other type keeps the default
     * one. It also redraws the single circle with the point's "distance" as its radius. Title and
     * snippet get their prefixes only when their text is not empty, and the marker animation
     * period is 60.
     */
    private MarkerOptions getMarkerOptions(JSONObject obj, int type) {
        LatLng latLng = new LatLng(getDoubleValue(obj, "lat"), getDoubleValue(obj, "lng"));
        MarkerOptions markerOptions = new MarkerOptions();
        switch (type) {
            case 1:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_company));
                break;
            case 2:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_client_s));
                break;
            case 3:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_branch_s));
                break;
        }
        markerOptions.position(latLng);
        drawCircle(latLng, getIntValue(obj, "distance"));
        //公司名称
        String company = getStringValue(obj, "company", "");
        if (company.length() != 0) {
            markerOptions.title("公司：" + company);
        }
        String address = getStringValue(obj, "address", "");
        if (address.length() != 0) {
            markerOptions.snippet("地址：" + address);
        }
        markerOptions.period(60);
        return markerOptions;
    }

    /**
     * 重新绘制范围圆圈
     */
    public void drawCircle(LatLng mLatLng, double radius) {
        if (circle != null) {
            circle.remove();
        }
        circle = mAMapNaviView.getMap().addCircle(new CircleOptions()
                .center(mLatLng)//设置圆心
                .radius(radius)//设置圆半径
                .fillColor(Color.argb(80, 43, 129, 255))//设置圆的填充颜色
                .strokeColor(Color.argb(80, 43, 129, 255))//设置圆的边框颜色
                .strokeWidth(5));//设置圆的边框宽度
    }

    /**
     * 设置中心点
     *
     * @param latLng 需要设置的坐标
     * @param range  需要缩放的级别 ,0=不缩放
     */
    private void setCenterPoint(LatLng latLng, int range) {
        if (range != 0) {
            mAMapNaviView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, range));
        } else {
            mAMapNaviView.getMap().animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * 发送消息给flutter
     *
     * @param mResult
     * @param o
     */
    private void setResult(MethodChannel.Result mResult, boolean o) {
        mResult.success(o);
    }

    /**
     * 设置导航UI显示的一些控件
     */
    private void setNaviViewOptions(String field, boolean arguments) {
        AMapNaviViewOptions options = mAMapNaviView.getViewOptions();
        if (options == null) {
            options = new AMapNaviViewOptions();
        }
        switch (field) {
            case "setAfterRouteAutoGray":
                options.setAfterRouteAutoGray(arguments);
                break;
            //设置是否显示路况图层
            case "setTrafficLayerEnabled":
                options.setTrafficLayerEnabled(arguments);
                break;
            //设置真实路口放大图是否显示
            case "setRealCrossDisplayShow":
                options.setRealCrossDisplayShow(arguments);
                break;
            //设置路线转向箭头是否显示
            case "setNaviArrowVisible":
                options.setNaviArrowVisible(arguments);
                break;
            case "setCompassEnabled":
                options.setCompassEnabled(arguments);
                break;
            //设置导航界面布局是否显示
            case "setLayoutVisible":
                options.setLayoutVisible(arguments);
                break;
            case "setTrafficLine":
                options.setTrafficLine(arguments);
                break;
            //是否显示车道信息
            case "setLaneInfoShow":
                options.setLaneInfoShow(arguments);
                break;
            //设置是否在导航过程中自动锁车
            case "setAutoLockCar":
                options.setAutoLockCar(arguments);
                break;
            //设置是否自动缩放地图
            case "setAutoChangeZoom":
                options.setAutoChangeZoom(arguments);
                break;
            //设置是否自动全览
            case "setAutoDisplayOverview":
                options.setAutoDisplayOverview(arguments);
                break;
            //设置是否自动绘制路线
            case "setAutoDrawRoute":
                options.setAutoDrawRoute(arguments);
                break;
            //设置是否自动切换黑夜模式
            case "setAutoNaviViewNightMode":
                options.setAutoNaviViewNightMode(arguments);
                break;
            //设置摄像头信息是否更新
            case "setCameraInfoUpdateEnabled":
                options.setCameraInfoUpdateEnabled(arguments);
                break;
            //设置电子眼气泡是否显示
            case "setCameraBubbleShow":
                options.setCameraBubbleShow(arguments);
                break;
            case "setModeCrossDisplayShow":
                options.setModeCrossDisplayShow(arguments);
                break;
            //设置是否开启黑夜模式
            case "setNaviNight":
                options.setNaviNight(arguments);
                break;
            //设置屏幕是否常亮
            case "setScreenAlwaysBright":
                options.setScreenAlwaysBright(arguments);
                break;
            //设置路况信息是否更新
            case "setTrafficInfoUpdateEnabled":
                options.setTrafficInfoUpdateEnabled(arguments);
                break;
            //设置导航界面是否显示路况条
            case "setTrafficBarEnabled":
                options.setTrafficBarEnabled(arguments);
                break;
            //设置路线列表按钮是否显示
            case "setRouteListButtonShow":
                options.setRouteListButtonShow(arguments);
                break;
        }
        mAMapNaviView.setViewOptions(options);
    }

    /**
     * 设置导航UI显示的一些控件
     */
    private void setNaviViewOptions(String field, int arguments) {
        AMapNaviViewOptions options = mAMapNaviView.getViewOptions();
        if (options == null) {
            options = new AMapNaviViewOptions();
        }
        switch (field) {
            //设置地图缩放等级
            case "setZoom":
                options.setZoom(arguments);
                break;
        }
        mAMapNaviView.setViewOptions(options);
    }

    /**
     * 设置mark点。设置出点和终点，如果上次出点终点是以设置点就则不能被设置为选中点
     *
     * @param curMarker 当前marker
     */
    private void setMark(Marker curMarker) {
        // Before any start marker exists, every tap selects. After that, taps on the start or end
        // marker's position are ignored (an end without a title has no marker).
        if (markerStart == null) {
            setMapSelect(curMarker);
        } else {
            if (markerStart.getPosition().equals(curMarker.getPosition()) || markerEnd != null && markerEnd.getPosition().equals(curMarker.getPosition())) {
                return;
            }
            setMapSelect(curMarker);
        }
    }

    /**
     * Selects a tapped marker, taking its stored z-index as curIndex, and sends its JSON data to
     * Flutter as text through onTapPoint.
     */
    private void setMapSelect(Marker curMarker) {
        JSONObject obj = (JSONObject) curMarker.getObject();
        boolean showMark = false;
        if (obj.containsKey("showMark") && obj.get("showMark") != null) {
            showMark = obj.getBoolean("showMark");
        }
        setDisSelect(showMark);
        // Order matters. The index is read from the z-index before setSelect raises it.
        AMapNaviView.this.curMarker = curMarker;
        curIndex = (int) AMapNaviView.this.curMarker.getZIndex();
        setSelect(curMarker, showMark);
        channel.invokeMethod("onTapPoint", obj.toJSONString());
    }

    /**
     * Raising the z-index to markers.size() puts the marker above every list marker, whose
     * z-indexes are 0 to size-1; for 5 markers it becomes 5. The selected icon comes from the
     * marker's title, "star" and "tagType".
     */
    private void setSelect(Marker marker, boolean showMark) {
        marker.setZIndex(markers.size());
        JSONObject obj = (JSONObject) marker.getObject();
        String title = obj.getString("title") != null ? obj.getString("title") : "";
        BitmapDescriptor iconSelect = BitmapDescriptorFactory.fromView(getBitmap(title, showMark, true, obj.getInteger("star"), obj.getIntValue("tagType")));
        marker.setIcon(iconSelect);
    }

    /**
     * Restores curIndex as the z-index, putting the marker back in list order, and redraws its
     * plain icon; with no selection it does nothing.
     */
    private void setDisSelect(boolean showMark) {
        if (curMarker != null) {
            curMarker.setZIndex(curIndex);
            JSONObject obj = (JSONObject) curMarker.getObject();
            String title = obj.getString("title") != null ? obj.getString("title") : "";
            BitmapDescriptor icon = BitmapDescriptorFactory.fromView(getBitmap(title, showMark, false, obj.getInteger("star"), obj.getIntValue("tagType")));
            curMarker.setIcon(icon);
        }

    }

    /**
     * 设置导航数据；设置开始点，结束点，途径点的数据；设置汽车配置；设置map当中的标记；
     *
     * @param naviMap map数据
     */
    private void setPath(HashMap<String, Object> naviMap) {
        clearRoute();
        distance = 0;
        JSONObject carInfo = getJsonObjectValue(naviMap, "carInfo");
        if (carInfo != null) {
            // initAMapNavi passes the car info to the navigator.
            aMapCarInfo = new AMapCarInfo();// 设置车辆信息
            // Absent or empty fields fall back to defaults through getStringValue, for example
            // carType "0" and an empty plate.
            aMapCarInfo.setCarType(getStringValue(carInfo, "carType", "0"));// 设置车辆类型
            aMapCarInfo.setCarNumber(getStringValue(carInfo, "carNumber", ""));// 设置车牌
            // 设置货车尺寸类型
            aMapCarInfo.setVehicleSize(getStringValue(carInfo, "vehicleSize", ""));
            aMapCarInfo.setVehicleLoad(getStringValue(carInfo, "vehicleLoad", ""));// 设置货车载重
            aMapCarInfo.setVehicleWeight(getStringValue(carInfo, "vehicleWeight", ""));// 设置货车重量
            aMapCarInfo.setVehicleLength(getStringValue(carInfo, "vehicleLength", ""));// 设置货车长度
            aMapCarInfo.setVehicleWidth(getStringValue(carInfo, "vehicleWidth", ""));// 设置货车宽度
            aMapCarInfo.setVehicleHeight(getStringValue(carInfo, "vehicleHeight", ""));// 设置货车高度
            aMapCarInfo.setVehicleAxis(getStringValue(carInfo, "vehicleAxis", ""));// 设置车辆轴数
            aMapCarInfo.setVehicleLoadSwitch(true);// 设置是否考虑载重
            aMapCarInfo.setRestriction(true);// 设置是否躲避限行
        }
        sList.clear();
        eList.clear();
        mWayPointList.clear();
        clearOptions();
        //获取起点
        startObj = getJsonObjectValue(naviMap, "start");
        endObj = getJsonObjectValue(naviMap, "end");
        if (startObj != null) {
            // Entry coordinates take priority; when both are 0 or missing the plain point is used.
            // For example {latEnter:0, lngEnter:0, lat:30.1, lng:120.2} plans from 30.1, 120.2.
            double startLat = getDoubleValue(startObj, "latEnter");
            double startLng = getDoubleValue(startObj, "lngEnter");
            if (startLat == 0 && startLng == 0) {
                startLat = getDoubleValue(startObj, "lat");
                startLng = getDoubleValue(startObj, "lng");
            }
            NaviLatLng mNLatLngS = new NaviLatLng(startLat, startLng);
            sList.add(mNLatLngS);
            String title = getStringValue(startObj, "title", "");
            if (!TextUtils.isEmpty(title)) {
                // The start marker gets z-index 101 and the end marker 100, both with tag type 2,
                // and neither goes into markers, so cycling skips them.
                markerStart = setMarkOption(title, startObj, 101, true, 2);
            }
        }
        //获取终点
        double endLat = getDoubleValue(endObj, "latEnter");
        double endLng = getDoubleValue(endObj, "lngEnter");
        if (endLat == 0 && endLng == 0) {
            endLat = getDoubleValue(endObj, "lat");
            endLng = getDoubleValue(endObj, "lng");
        }
        NaviLatLng mNLatLngE = new NaviLatLng(endLat, endLng);
        eList.add(mNLatLngE);
        String title = getStringValue(endObj, "title", "");
        if (!TextUtils.isEmpty(title)) {
            markerEnd = setMarkOption(title, endObj, 100, true, 2);
        }

        // "middlePoints" is optional; each entry adds both a planning waypoint and a tag type 3
        // marker.
        JSONArray mdPointArray = getJsonArrayValue(naviMap, "middlePoints");
        if (mdPointArray != null) {
            for (int i = 0; i < mdPointArray.size(); i++) {
                //获取途经点位置
                JSONObject mPoint = mdPointArray.getJSONObject(i);
                double mdLat = getDoubleValue(mPoint, "latEnter");
                double mdLng = getDoubleValue(mPoint, "lngEnter");
                if (mdLat == 0 && mdLng == 0) {
                    mdLat = getDoubleValue(mPoint, "lat");
                    mdLng = getDoubleValue(mPoint, "lng");
                }
                NaviLatLng mNLatLngW = new NaviLatLng(mdLat, mdLng);
                mWayPointList.add(mNLatLngW);

                String newTitle = getStringValue(mPoint, "title", "");

                boolean showMark = false;
                if (mPoint.containsKey("showMark") && mPoint.get("showMark") != null) {
                    showMark = mPoint.getBoolean("showMark");
                }
                // Waypoint markers go into markers with their index as z-index, so they take
                // part in selection cycling.
                markers.add(setMarkOption(newTitle, mPoint, i, showMark, 3));
            }
        }
        // Planning starts only after every list is filled, since startRoute reads sList, eList and
        // mWayPointList.
        initAMapNavi();
    }

    /**
     * 根据数组添加标记点
     */
    private void setMark(JSONArray array) {
        if (array == null || array.size() <= 0) {
            return;
        }
        LatLng point = new LatLng(getDoubleValue(array.getJSONObject(0), "lat"), getDoubleValue(array.getJSONObject(0), "lng"));
        // 移动到可视区域一次
        setCenterPoint(point, 0);
        // count holds the index of the last added marker, and clearOptions resets it to -1.
        count = array.size() - 1;
        for (int i = 0; i < array.size(); i++) {
            JSONObject mPoint = array.getJSONObject(i);
            String newTitle = getStringValue(mPoint, "title", "");
            boolean showMark = false;
            if (mPoint.containsKey("showMark") && mPoint.get("showMark") != null) {
                showMark = mPoint.getBoolean("showMark");
            }
            markers.add(setMarkOption(newTitle, mPoint, i, showMark, 1));
        }
    }


    /**
     * 初始化导航并且开始规划路径
     */
    private void initAMapNavi() {
        // The navigator is created and the listener registered only once per view. The car info,
        // GPS and route planning are set on every call.
        if (mAMapNavi == null) {
            mAMapNavi = AMapNavi.getInstance(context);
            mAMapNavi.setUseInnerVoice(true);
            mAMapNavi.addAMapNaviListener(this);
        }
        if (aMapCarInfo != null) {
            mAMapNavi.setCarInfo(aMapCarInfo);
        }
        mAMapNavi.startGPS();
        startRoute();
    }

    // 绘制路线
    private void startRoute() {
        int strategy = 0;
        try {
            // 最后一个参数为true时代表多路径，否则代表单路径
            strategy = mAMapNavi.strategyConvert(true, false, false, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sList.size() != 0) {
            mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy);
        } else {
            mAMapNavi.calculateDriveRoute(eList, mWayPointList, strategy);
        }
    }

    /**
     * 清除数据
     */
    private void clearOptions() {
        if (markers.size() != 0) {
            for (Marker marker : markers) {
                marker.remove();
            }
        }
        if (markerStart != null) {
            markerStart.remove();
        }
        if (markerEnd != null) {
            markerEnd.remove();
        }
        if (markerCompany != null) {
            markerCompany.remove();
        }
        if (circle != null) {
            circle.remove();
        }
        markers.clear();
        curMarker = null;
        count = -1;
    }

    /**
     * 添加标记点并设置图标
     */
    private Marker setMarkOption(String title, JSONObject obj, int index, boolean showMark, int tagType) {
        LatLng latLng = new LatLng(getDoubleValue(obj, "lat"), getDoubleValue(obj, "lng"));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        obj.put("tagType", tagType);
        Marker marker = mAMapNaviView.getMap().addMarker(markerOptions);
        marker.setObject(obj);
        marker.setZIndex(index);//层级即序号
        marker.setTitle(title);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromView(getBitmap(title, showMark, false, obj.getInteger("star"), tagType));
        marker.setIcon(icon);
        return marker;
    }

    /**
     * Builds the marker view from the layout. Tag types 2 and 3 use orange backgrounds, hide the
     * image and set bottom margins of 40 and 10. Other types use blue when selected or grey
     * otherwise, with the matching client icon.
     */
    private View getBitmap(String markText, boolean showMark, boolean select, int star, int tagType) {
        //生成标记视图
        View view = LayoutInflater.from(context).inflate(R.layout.text_item, null);
        TextView textView = (TextView) view.findViewById(R.id.text1);
        TextView textView1 = (TextView) view.findViewById(R.id.text2);
        textView.setText(markText);
        textView1.setText(markText);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        if (showMark) {
            imageView.setVisibility(View.VISIBLE);
        }
        // The label is hidden when the text is empty or showTitle is false; the second text view
        // always gets the text.
        if (markText.length() == 0) {
            textView.setVisibility(View.GONE);
        } else if (!showTitle) {
            textView.setVisibility(View.GONE);
        }
        if (showStar) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setStarCount(star);
            ratingBar.setStar(star);
        }
        int resId, imageId;
        if (select) {
            resId = R.drawable.office_blue;
            imageId = R.drawable.icon_client_s;
        } else {
            resId = R.drawable.office_gray;
            imageId = R.drawable.icon_client_us;
        }
        // The image is made visible here no matter what showMark was; only tag types 2 and 3 hide
        // it again below.
        imageView.setVisibility(View.VISIBLE);
        if (tagType == 2) {
            resId = select ? R.drawable.office_orange2 : R.drawable.office_orange1;
            imageView.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            params.bottomMargin = 40;
            textView.setLayoutParams(params);
        } else if (tagType == 3) {
            resId = select ? R.drawable.office_orange2 : R.drawable.office_orange1;
            imageView.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            params.bottomMargin = 10;
            textView.setLayoutParams(params);
        }
        textView.setBackground(context.getResources().getDrawable(resId));
        imageView.setImageDrawable(context.getResources().getDrawable(imageId));
        return view;
    }

    /**
     * Turns the value into text and parses it again as JSON, so a Dart map or a JSON string both
     * work; a missing or null key gives null.
     */
    private JSONObject getJsonObjectValue(HashMap<String, Object> params, String key) {
        return params.get(key) != null ? JSON.parseObject(params.get(key).toString()) : null;
    }

    private JSONArray getJsonArrayValue(HashMap<String, Object> params, String key) {
        return params.get(key) != null ? JSON.parseArray(params.get(key).toString()) : null;
    }

    /**
     * A missing or empty string gives the default, for example "" for a missing title.
     */
    private String getStringValue(JSONObject obj, String key, String isNull) {
        return !TextUtils.isEmpty(obj.getString(key)) ? obj.getString(key) : isNull;
    }

    private boolean getBooleanValue(JSONObject obj, String key) {
        return obj.getBoolean(key);
    }

    /**
     * fastjson gives 0 for a missing or null key, which setPath uses to tell that latEnter and
     * lngEnter are absent.
     */
    private double getDoubleValue(JSONObject obj, String key) {
        return obj.getDoubleValue(key);
    }

    private int getIntValue(JSONObject obj, String key) {
        return obj.getIntValue(key);
    }

    /**
     * Builds a view showing the given number as text, for example "3".
     */
    private View getPointsBitmap(int number) {
        //生成序号视图
        View view = LayoutInflater.from(context).inflate(R.layout.points_item, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(number + "");
        return view;
    }

    /**
     * 地图加载成功回调
     */
    private class SendOnMapLoadedListener implements AMap.OnMapLoadedListener {

        @Override
        public void onMapLoaded() {
            if (centerPoint != null) {
                setCenterPoint(centerPoint, 16);
            }
            channel.invokeMethod("onMapLoaded", true);
        }
    }

    /**
     * 标记点击监听
     */
    private class OnMarkClick implements AMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(Marker marker) {
            JSONObject obj = (JSONObject) marker.getObject();
            if (obj == null) {
                if (!sList.isEmpty() && marker.getPosition().longitude == sList.get(0).getLongitude() && marker.getPosition().latitude == sList.get(0).getLatitude()) {
                    channel.invokeMethod("onTapPoint", startObj.toJSONString());
                } else {
                    channel.invokeMethod("onTapPoint", endObj.toJSONString());
                }
            } else {
                if (curMarker == null) {
                    setMark(marker);
                } else if (curMarker.getPosition() != marker.getPosition()) {
                    setMark(marker);
                }
            }
            return true;
        }
    }

}
