/*
 * Hosts an AMap map as a Flutter platform view and drives it from a method channel whose name ends
 * in the constructor's size argument. Calls from Dart place a company marker with a circle, a
 * route polyline, a my-location layer and a draggable pin, or move the selection. Marker batches
 * are queued to a dedicated "addMarker" looper thread, which builds the markers there. Camera
 * moves report the zoom and visible bounds back as "onMapPoint", and marker taps report
 * "onTapPoint". The shared state is the markers list (whose z-index doubles as an index), the
 * curMarker/curIndex selection and the mode flags that getBitmap reads to pick icon styles.
 * clearOptions resets all of it under the instance lock, and isClean stops an overlay batch that
 * is still running.
 */
package com.lk361.flutter_plugin_amp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.lk361.flutter_plugin_amp.view.RatingBar;

import io.flutter.Log;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the platform view, as the handler for its own channel and as an AMap location listener.
 * The instance lock guards the marker lists, which are shared between the main thread and the
 * marker thread.
 */
public class AMapBaseView implements PlatformView, MethodChannel.MethodCallHandler, AMapLocationListener {

    protected MapView mMapView;
    AMap aMap;
    Context context;
    MethodChannel channel;
    /**
     * Static, so every view instance shares the last position reported by the my-location layer.
     * The map-load handler, "mapPoint" and "centerPoint" read it; it stays null until the first
     * location update arrives.
     */
    static public LatLng centerPoint;
    LocationSource.OnLocationChangedListener mListener;
    /**
     * Point markers in the order they were added. Selection indexes into this list, and each
     * marker's z-index is set when it is created.
     */
    final List<Marker> markers = new ArrayList<>();
    /**
     * Cluster markers from overlay batches, tagged with tagType 4 in their data; clearOptions
     * removes them along with the point markers.
     */
    final List<Marker> clusterMarkers = new ArrayList<>();
    /**
     * The selected marker, or null when nothing is selected. getBitmap also nulls it when it draws
     * client markers in multi mode.
     */
    Marker curMarker;
    /**
     * Draggable pin placed by "mapPoint"; while the camera moves it is kept on the camera target.
     */
    Marker mapMarker;
    boolean isCompany;
    boolean isClient;
    boolean isNear;
    boolean isOverlay = false;
    boolean isMulti;
    boolean showTitle = true;
    boolean showStar = false;
    Polyline polyline;
    /**
     * Route endpoints placed by setLine. Taps on markers at these positions do not change the
     * selection.
     */
    Marker markerCompany,markerStart,markerEnd;
    /**
     * Map coordinates of the view's bottom-left and top-right corners, recomputed after each
     * camera move.
     */
    LatLng southwestLatLng,northeastLatLng;
    /**
     * Highest index of the last setMark batch, or -1 after clearOptions.
     */
    int count = -1;
    /**
     * Position in markers of the current selection, used to step forward or back in a ring.
     */
    int curIndex;
    float zoom;
    private HandlerThread mMarkerHandlerThread;
    private Handler mMarkerHandler;
    Circle circle;
    /**
     * Volatile because clearOptions writes it on the channel-handling thread while the marker
     * thread polls it inside the overlay loop.
     */
    volatile boolean isClean;

    /**
     * Each view gets its own channel named with the size suffix, so several maps can be driven at
     * once; the map is built at once.
     */
    public AMapBaseView(Context context, PluginRegistry.Registrar registrar, int size){
        this.context = context;
        this.channel = new MethodChannel(registrar.messenger(), "com.lk361.flutter_map/AMapBaseView_"+size);
        channel.setMethodCallHandler(this);
        initView();
    }

    //初始化地图
    private void initView() {
        mMapView = new MapView(context);
        // No saved state is passed in, so the map always starts fresh.
        mMapView.onCreate(null);

        aMap = mMapView.getMap();

        aMap.setTrafficEnabled(true);//显示实时路况图层，aMap是地图控制器对象。

        aMap.setOnMapLoadedListener(new SendOnMapLoadedListener());//地图加载成功监听
        aMap.setOnMarkerClickListener(new OnMarkClick());
        aMap.setMapType(1);
        UiSettings uiSettings = aMap.getUiSettings();  //实例化UiSettings类对象
        uiSettings.setZoomControlsEnabled(true);   //通过设置enabled为true或false 选择是否显示缩放按钮
        // onCameraChange fires during a move and onCameraChangeFinish fires once the move ends.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // Keeps the pin under the screen center while the user drags, so the pin ends at
                // the final camera target.
                if (mapMarker!=null) mapMarker.setPosition(position.target);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                // In multi mode any camera move drops the selection.
                if (isMulti) curMarker = null;
                Map<String,Object> amapPointBody = new HashMap<>();
                amapPointBody.put("lng",position.target.longitude);
                amapPointBody.put("lat",position.target.latitude);
                // Screen point (0, height) is the bottom-left corner, e.g. (0, 1920) on a
                // 1080x1920 view; projected, it gives the south-west bound.
                Point p1 = new Point();
                p1.set(0, mMapView.getHeight());
                southwestLatLng = aMap.getProjection().fromScreenLocation(p1);
                // Screen point (width, 0), e.g. (1080, 0), is the top-right corner and gives the
                // north-east bound.
                Point p2 = new Point();
                p2.set(mMapView.getWidth(), 0);
                northeastLatLng = aMap.getProjection().fromScreenLocation(p2);
                Map<String,Object> southwest = new HashMap<>();
                southwest.put("lng",southwestLatLng.longitude);
                southwest.put("lat",southwestLatLng.latitude);
                Map<String,Object> northeast = new HashMap<>();
                northeast.put("lng",northeastLatLng.longitude);
                northeast.put("lat",northeastLatLng.latitude);
                Map<String,Object> data = new HashMap<>();
                data.put("zoomlevel",position.zoom);
                data.put("southwest",southwest);
                data.put("northeast",northeast);
                amapPointBody.put("data",data);
                // The payload holds the camera target's lng/lat plus data with zoomlevel,
                // southwest and northeast, each as a lng/lat map.
                channel.invokeMethod("onMapPoint",amapPointBody);
                zoom = position.zoom;
            }

        });
        UiSettings mUiSettings = aMap.getUiSettings();
        if (mUiSettings != null) {
            // 设置旋转是否可以
            mUiSettings.setRotateGesturesEnabled(false);
            // 设置倾斜是否可以
            mUiSettings.setTiltGesturesEnabled(false);
        }
        // Marker batches run on this thread's looper, off the main thread; the methods it calls
        // share state with clearOptions, so they are synchronized.
        mMarkerHandlerThread = new HandlerThread("addMarker");
        mMarkerHandlerThread.start();
        mMarkerHandler = new MarkerHandler(mMarkerHandlerThread.getLooper());

    }

    @Override
    public View getView() {
        return mMapView;
    }

    @Override
    public void dispose() {
        // Queued marker messages are removed and the thread quits before the map is destroyed, so
        // none run after it; the channel lets go of the view.
        channel.setMethodCallHandler(null);
        mMarkerHandler.removeCallbacksAndMessages(null);
        mMarkerHandlerThread.quit();
        mMapView.onDestroy();
    }

    //MethodChannel消息
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Replaces the single company marker. getMarkerOptions also redraws the circle, so an old
        // circle is removed as well.
        if (call.method.equals("setCompany")) {
            HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
            int viewType = (int) arguments.get("type");
            // "point" arrives as JSON text with lat, lng, distance, company and address.
            JSONObject point = JSONObject.parseObject(arguments.get("point").toString());
            if (markerCompany != null) {
                markerCompany.remove();
            }
            MarkerOptions markerOption = getMarkerOptions(point,viewType);
            markerCompany = mMapView.getMap().addMarker(markerOption);  //添加 马克坐标
            result.success(true);
        } else if (call.method.equals("setMark")) {
            HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
            // A missing "points" gives null; the handler then ignores the message because its obj
            // is null.
            JSONArray points = getJsonArrayValue(arguments,"points");
            // The flags are set on this thread before the message is queued, so the marker thread
            // sees them when it draws the icons.
            isCompany = (Boolean) arguments.get("isCompany");
            isClient = (Boolean) arguments.get("isClient");
            isNear = (Boolean) arguments.get("isNear");
            Message message = new Message();
            message.obj = points;
            message.what = MarkerHandler.ADD_MARK;
            // The reply goes back at once, before any marker exists.
            mMarkerHandler.sendMessage(message);
            setResult(result,true);
        } else if (call.method.equals("onMultiPointOverlay")) {
            // Clearing comes first because clearOptions resets isClient and isMulti. Setting them
            // afterwards keeps them for this batch. showTitle and showStar keep their last value
            // when omitted.
            clearOptions();
            HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
            if (arguments.containsKey("showTitle") && arguments.get("showTitle") != null) showTitle = (Boolean) arguments.get("showTitle");
            if (arguments.containsKey("showStar") && arguments.get("showStar") != null) showStar = (Boolean) arguments.get("showStar");
            isClient = true;
            isMulti = true;
            JSONArray points = JSONArray.parseArray(arguments.get("points").toString());
            Message message = new Message();
            message.obj = points;
            message.what = MarkerHandler.ADD_OVERLAY;
            mMarkerHandler.sendMessage(message);
            setResult(result,true);
        } else if (call.method.equals("clearMark")) {
            clearOptions();
            setResult(result,true);
        } else if (call.method.equals("showMyLocation")) {
            // The four arguments are unboxed here, so each must be present.
            showMyLocation((Boolean)call.argument("isIcon"),(Boolean) call.argument("isButton"),(Boolean) call.argument("isActivate"),(Integer) call.argument("zoomPosition"));
            setResult(result,true);
        } else if (call.method.equals("setLine")) { //显示路线
            // The arguments' text is parsed as a JSON array of points with lat and lng.
            setLine(JSON.parseArray(call.arguments.toString()));
            result.success(true);
        } else if (call.method.equals("disSelect")) {
            // Restores the selected marker's normal icon and z-index, then drops the selection;
            // without a selection nothing happens.
            if (curMarker != null) {
                setDisSelect();
                curMarker = null;
            }
            setResult(result,true);
        } else if (call.method.equals("setSelect")) {
            Map<String,Object> argumentsAsMap = (HashMap<String, Object>) call.arguments;
            // A type other than -1 selects the marker at that index (centering only if "center" is
            // set); -1 steps forward when isTop is true and back when it is false.
            boolean isTop = (boolean) argumentsAsMap.get("isTop");
            int type = (int)argumentsAsMap.get("type");
            boolean center = (boolean)argumentsAsMap.get("center");
            if (curMarker != null) setDisSelect();
            if (type != -1) setSelect(type,center);
            else setSelect(isTop);
            setResult(result,true);
        } else if (call.method.equals("mapPoint")) {
            if (mapMarker != null) {
                mapMarker.remove();
                mapMarker = null;
            }
            // With no arguments the pin goes to the last location fix, kept in the static
            // centerPoint that all views share, or stays at the camera's target before any fix.
            LatLng point = null;
            if (call.arguments != null) {
                JSONObject argumentsAsMap = JSON.parseObject(call.arguments.toString());
                point = new LatLng(getDoubleValue(argumentsAsMap,"lat"),getDoubleValue(argumentsAsMap,"lng"));
            } else {
                point = centerPoint != null ? centerPoint : aMap.getCameraPosition().target;
            }
            // The camera moves to the pin without changing zoom.
            setCenterPoint(point,0);
            MarkerOptions markerOptions  = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(210))
                    .position(point)
                    .draggable(true);
            mapMarker = mMapView.getMap().addMarker(markerOptions);  //添加 马克坐标
            // A tap recenters the camera, and onCameraChange drags the pin along, so tapping moves
            // the pin; every "mapPoint" call installs a new listener.
            mMapView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    setCenterPoint(latLng,0);
                }
            });
            result.success(true);
        } else if (call.method.equals("centerPoint")) {
            if (call.arguments != null) {
                JSONObject argumentsAsMap = JSON.parseObject(call.arguments.toString());
                setCenterPoint(new LatLng(getDoubleValue(argumentsAsMap,"lat"),getDoubleValue(argumentsAsMap,"lng")),0);
            } else {
                // With no arguments the camera goes to the shared last location.
                setCenterPoint(centerPoint,0);
            }
            result.success(true);
        } else if (call.method.equals("zoom")) {
            // The argument is an integer zoom level.
            aMap.animateCamera(CameraUpdateFactory.zoomTo((int) call.arguments));
            result.success(true);
        } else if (call.method.equals("currentMarker")) {
            // Replies with the JSON text of the selected marker's data, or null when nothing is
            // selected.
            result.success(curMarker != null ? curMarker.getObject().toString() : null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Draws a route: the camera centers on the first point, the first point gets a start icon and
     * the last an end icon, and a 5-pixel polyline joins every point in order. With one point,
     * only the start marker is made, because the end branch is an else-if. Start gets z-index 0
     * and end gets size-1, e.g. 4 for five points.
     */
    private void setLine(JSONArray points) {
        setCenterPoint(new LatLng(getDoubleValue(points.getJSONObject(0), "lat"), getDoubleValue(points.getJSONObject(0), "lng")),0);
        List<LatLng> latLngList = new ArrayList<>();
        for (int i = 0; i < points.size(); i++){ //循环获得路线
            JSONObject pointMap  = points.getJSONObject(i);
            LatLng latLng = new LatLng(getDoubleValue(pointMap, "lat"), getDoubleValue(pointMap, "lng"));
            latLngList.add(latLng); //添加点位置

            if (i == 0) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerStart = mMapView.getMap().addMarker(markerOptions);  //添加 马克坐标
                markerStart.setObject(points.getJSONObject(i));
                markerStart.setZIndex(i);
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_client_start));
                markerStart.setIcon(bitmap);
            } else if (i == points.size()-1){
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerEnd = mMapView.getMap().addMarker(markerOptions);  //添加 马克坐标
                markerEnd.setObject(points.getJSONObject(i));
                markerEnd.setZIndex(i);
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_client_stop));
                markerEnd.setIcon(bitmap);
            }

        }
        polyline = mMapView.getMap().addPolyline(new PolylineOptions().addAll(latLngList).width(5).color(Color.argb(255, 0, 153, 255)));
    }

    /**
     * Makes the marker at this list index current, reads its optional showMark flag (false when
     * absent or null) and redraws it in the selected style.
     */
    private void showCurrentMarker(int index) {
        curMarker = markers.get(index);
        curIndex = index;
        boolean showMark = false;
        JSONObject point = (JSONObject)curMarker.getObject();
        if (point.containsKey("showMark") && point.get("showMark") != null) showMark = point.getBoolean("showMark");
        setSelect(curMarker,showMark);
    }

    /**
     * Steps through the markers in a ring. With 5 markers, isTop from curIndex 4 goes to 0, and
     * !isTop from curIndex 0 goes to 4. With no markers nothing is selected.
     */
    private synchronized void setSelect(boolean isTop) {
        if (markers.size() == 0) return;
        if (isTop) {
            if (curIndex < markers.size() - 1) showCurrentMarker(curIndex+1);
            else showCurrentMarker(0);
        }else {
            if (curIndex == 0) showCurrentMarker(markers.size() - 1);
            else showCurrentMarker(curIndex-1);
        }
        setCenterPoint(curMarker.getPosition(),0);
    }

    /**
     * An index at or beyond the list size leaves curMarker as it was. Centering then uses that
     * earlier marker, if there is one.
     */
    private synchronized void setSelect(int index,boolean isCenter) {
        if (index < markers.size()) showCurrentMarker(index);
        if (isCenter && curMarker != null) setCenterPoint(curMarker.getPosition(),0);
    }

    /**
     * Requires curMarker to be set; reads its showMark flag and redraws it in the normal style.
     */
    private void setDisSelect() {
        boolean showMark = false;
        JSONObject point = (JSONObject)curMarker.getObject();
        if (point.containsKey("showMark") && point.get("showMark") != null) showMark = point.getBoolean("showMark");
        setDisSelect(showMark);
    }

    /**
     * Adds one overlay batch on the marker thread, skipping points whose projection falls outside
     * the view. A point with iscluster true becomes a cluster marker; any other point becomes a
     * point marker titled from dfullname with tagType 1. The z-index passed is the list's current
     * size plus the loop index, e.g. 3 markers already present and i = 5 give 8.
     */
    private synchronized void setMultiPointOverlay(JSONArray points) {
        // The loop checks isClean on every pass, so a clearOptions call from the channel thread
        // stops a running batch partway through.
        for (int i = 0; i < points.size() && !isClean; i++) {
            JSONObject pointMap = points.getJSONObject(i);
            LatLng latLng = new LatLng(getDoubleValue(pointMap, "lat"), getDoubleValue(pointMap, "lng"));
            //如果超出页面屏幕 不添加
            if (!polygonCon(latLng)) continue;
            if (pointMap.containsKey("iscluster") && pointMap.getBoolean("iscluster")) {
                clusterMarkers.add(setClusterMarkOption(pointMap, clusterMarkers.size()+i));
            }else {
                String title = getStringValue(pointMap, "dfullname", "");
                markers.add(setMarkOption(title,pointMap, markers.size()+i,false,1));
            }
        }
    }

    //判断是否超出页面屏幕
    public boolean polygonCon(LatLng latLng) {
        Point point = aMap.getProjection().toScreenLocation(latLng);
        return point.x >= 0 && point.x <= mMapView.getWidth() && point.y >= 0 && point.y <= mMapView.getHeight();
    }

    /**
     * Configures the blue-dot style and the my-location button and zoom controls, then turns the
     * location layer on or off with isActivate. The style is replaced on each call, and so is the
     * change listener.
     */
    private void showMyLocation(final boolean isIcon , boolean isButton, boolean isActivate, int zoomPosition) {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.interval(10000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        // Both alphas are 0, so the accuracy circle is invisible.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.myLocationType(2);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_red));// 设置定位图标
        myLocationStyle.showMyLocation(isIcon); // 设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。
        aMap.setMyLocationStyle(myLocationStyle); // 设置定位蓝点的样式
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(isButton);
        uiSettings.setZoomPosition(zoomPosition);
        aMap.setMyLocationEnabled(isActivate);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener(){
            @Override
            public void onMyLocationChange(Location location) {
                // Each update overwrites the shared static position used by every view instance.
                centerPoint = new LatLng(location.getLatitude(),location.getLongitude()); //当前点位置
                // With the icon hidden, the camera follows each update instead.
                if (!isIcon) setCenterPoint(centerPoint,0);
                Map<String,Object> data = new HashMap<>();
                data.put("lng",location.getLongitude());
                data.put("lat",location.getLatitude());
                // Dart receives every update as "onMove" with lng and lat.
                channel.invokeMethod("onMove",data);
            }
        });
    }

    /**
     * 定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only updates with error code 0 reach mListener; others are logged with their code and
        // message, and with no listener set nothing happens.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);
            } else {
                Log.e("AmapErr", "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Builds the company marker: viewType 1, 2 or 3 picks its icon, and any other value leaves the
     * SDK's default icon. Title and snippet are set only when company or address is non-empty. As
     * a side step, the circle is redrawn with the "distance" value as its radius, which becomes 0
     * when absent because fastjson's getIntValue returns 0.
     */
    private MarkerOptions getMarkerOptions(JSONObject point,int viewType) {
        LatLng latLng = new LatLng(getDoubleValue(point, "lat"), getDoubleValue(point, "lng"));
        MarkerOptions markerOption = new MarkerOptions();
        //公司或者分公司显示
        switch (viewType) {
            case 1:
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_company));
                break;
            case 2:
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_client_s));
                break;
            case 3:
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_branch_s));
                break;
        }
        markerOption.position(latLng);
        drawCircle(latLng,getIntValue(point,"distance"));
        String title = getStringValue(point, "company", "");
        if (title.length() != 0) markerOption.title("公司："+title);
        String snippet = getStringValue(point, "address", "");
        if (snippet.length() != 0) markerOption.snippet("地址："+snippet);
        markerOption.period(60);
        return markerOption;
    }

    /**
     * Keeps at most one circle: the previous one is removed before the new one is added.
     */
    public void drawCircle(LatLng point, double radius) {
        if (circle != null) circle.remove();
        circle = mMapView.getMap().addCircle(new CircleOptions().center(point).radius(radius).fillColor(Color.argb(80, 43, 129, 255)).strokeColor(Color.argb(80, 43, 129, 255)).strokeWidth(5));
    }


    /**
     * A zoom of 0 means keep the current zoom; any other value animates to both position and zoom,
     * e.g. 16 on map load.
     */
    private void setCenterPoint(LatLng latLng,int zoom) {
        if (zoom != 0) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }else {
            aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    private void setResult(MethodChannel.Result result,boolean isSuccess) {
        result.success(isSuccess); //返回数据
    }

    /**
     * Markers at the route's start or end position do not change the selection. A one-point route
     * has no end marker.
     */
    private void setMark(Marker curMarker) {
        if (markerStart == null) setMapSelect(curMarker);
        else if (!markerStart.getPosition().equals(curMarker.getPosition()) && (markerEnd == null || !markerEnd.getPosition().equals(curMarker.getPosition()))) setMapSelect(curMarker);
    }

    /**
     * In overlay mode the icons stay as they are. Only curMarker, curIndex and the onTapPoint event
     * change.
     */
    private void setMapSelect(Marker curMarker) {
        JSONObject point = (JSONObject)curMarker.getObject();
        boolean showMark = false;
        if (point.containsKey("showMark") && point.get("showMark") != null) showMark = point.getBoolean("showMark");
        if (!isOverlay) setDisSelect(showMark);
        this.curMarker = curMarker;
        // Relies on the z-index still holding the list index. setSelect(marker) raises it, so this
        // must be read after any restore done by setDisSelect and before setSelect.
        curIndex = (int) this.curMarker.getZIndex();
        if (!isOverlay) setSelect(curMarker,showMark);
        channel.invokeMethod("onTapPoint",point.toJSONString());
    }

    /**
     * The label comes from "title", or from dfullname when title is null. The star count is 0 when
     * "star" is absent, and tagType is read back from the marker's data.
     */
    private void setSelect(Marker marker,boolean showMark) {
        // Z-index is reused as the marker's list index: setMapSelect reads it back into curIndex,
        // and setDisSelect writes curIndex back. Raising it to the list size draws the selected
        // marker above every indexed one (0..size-1).
        marker.setZIndex(markers.size());
        JSONObject bodyMap = (JSONObject)marker.getObject();
        BitmapDescriptor bitmap;
        String title = bodyMap.getString("title") != null ? bodyMap.getString("title") : getStringValue(bodyMap, "dfullname", "");
        int star = bodyMap.containsKey("star") ? bodyMap.getInteger("star") : 0;
        View markView = getBitmap(title, showMark, true, star, bodyMap.getIntValue("tagType"));
        bitmap = BitmapDescriptorFactory.fromView(markView);
        marker.setIcon(bitmap); //更改选中状态下icon
    }

    /**
     * Puts curMarker back at z-index curIndex and draws the unselected style; it does nothing when
     * nothing is selected.
     */
    private void setDisSelect(boolean showMark) {
        if (curMarker != null) {
            curMarker.setZIndex(curIndex);
            JSONObject bodyMap = (JSONObject)curMarker.getObject();
            BitmapDescriptor bitmap = null;
            String title = bodyMap.getString("title") != null ? bodyMap.getString("title") : getStringValue(bodyMap, "dfullname", "");
            int star = bodyMap.containsKey("star") ? bodyMap.getInteger("star") : 0;
            View markView = getBitmap(title, showMark, false, star, bodyMap.getIntValue("tagType"));
            bitmap = BitmapDescriptorFactory.fromView(markView);
            curMarker.setIcon(bitmap);
        }
    }

    //添加基础定位点
    @SuppressWarnings("unchecked")
    private synchronized void setMark(JSONArray points) {
        if (points != null && points.size() > 0) {
            if (isCompany || isClient && !isOverlay) setCenterPoint(new LatLng(getDoubleValue(points.getJSONObject(0), "lat"), getDoubleValue(points.getJSONObject(0), "lng")),0);
            count = points.size() - 1;
            for (int i = 0; i < points.size(); i++) {
                JSONObject pointMap = points.getJSONObject(i);
                //地址名称
                String title = getStringValue(pointMap, "title", "");
                boolean showMark = false;
                if (pointMap.containsKey("showMark") && pointMap.get("showMark") != null) showMark = pointMap.getBoolean("showMark");
                markers.add(setMarkOption(title,pointMap, i,showMark,1));
            }
        }
    }

    /**
     * Removes overlays from the map and empties both lists back to front. showTitle, showStar,
     * curIndex, mapMarker and zoom are left as they are. ADD_MARK messages already queued still run.
     */
    private void clearOptions() {
        isClean = true;
        // isClean stops a running batch first; the lists are then emptied once it lets go.
        synchronized (this) {
            if (markerStart != null) markerStart.remove();
            if (markerEnd != null) markerEnd.remove();
            if (polyline != null) polyline.remove();
            if (markerCompany != null) markerCompany.remove();
            if (circle != null) circle.remove();
            if (markers.size() != 0) {
                // Walking from the end means each remove(i) takes the last element, so the indexes
                // still to be visited never shift.
                for (int i = markers.size()-1;i>-1;i--) {
                    markers.get(i).remove();
                    markers.remove(i);
                }
            }
            if (clusterMarkers.size() != 0) {
                for (int i = clusterMarkers.size()-1;i>-1;i--) {
                    clusterMarkers.get(i).remove();
                    clusterMarkers.remove(i);
                }
            }
            curMarker = null;
            count = -1;
            isCompany = false;
            isMulti = false;
            isNear = false;
            isClient = false;
            isOverlay = false;
            polyline = null;
        }
    }
    /**
     * A single fade-in from alpha 0 to 1, shared by every marker that setMarkOption adds.
     */
    private AlphaAnimation mADDAnimation = new AlphaAnimation(0, 1);

    //添加点位到集合
    @SuppressWarnings("unchecked")
    private Marker setMarkOption(String title,JSONObject pointMap,int i,boolean showMark,int type) {
        LatLng latLng = new LatLng(getDoubleValue(pointMap, "lat"), getDoubleValue(pointMap, "lng"));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        pointMap.put("tagType",type);// 1为普通图标，2为不显示图标，3为小图标
        Marker marker = mMapView.getMap().addMarker(markerOptions);  //添加 马克坐标
        marker.setObject(pointMap);
        marker.setZIndex(i);
        marker.setTitle(title);
        marker.setAnimation(mADDAnimation);
        View markView = getBitmap(title, showMark, false, pointMap.containsKey("star") ? pointMap.getInteger("star") : 0, type);//添加地址样式
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markView);
        marker.setIcon(bitmap);
        return marker;
    }

    /**
     * tagType 4 lets the click handler recognize clusters. The icon is a bubble showing the
     * pointscount value, 0 when absent.
     */
    private Marker setClusterMarkOption(JSONObject pointMap,int i) {
        LatLng latLng = new LatLng(getDoubleValue(pointMap, "lat"), getDoubleValue(pointMap, "lng"));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        pointMap.put("tagType",4);// 4为聚合点
        Marker marker = mMapView.getMap().addMarker(markerOptions);  //添加 马克坐标
        marker.setObject(pointMap);
        marker.setZIndex(i);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(getPointsBitmap(getIntValue(pointMap,"pointscount")));
        marker.setIcon(bitmap);
        return marker;
    }

    //获取自定义样式
    private View getBitmap(String text,boolean showImage,boolean isSelect, int star, int tagType) {
        View markView = LayoutInflater.from(context).inflate(R.layout.text_item, null);
        TextView main_tv = (TextView) markView.findViewById(R.id.text1);
        TextView main_tv2 = (TextView) markView.findViewById(R.id.text2);
        main_tv.setText(text);
        main_tv2.setText(text);
        // Company mode shows the label in text2 instead of text1, and the later visibility and
        // background changes go to that view.
        if (isCompany) {
            main_tv.setVisibility(View.GONE);
            main_tv = main_tv2;
            main_tv2.setVisibility(View.VISIBLE);
        }
        ImageView imageView = (ImageView) markView.findViewById(R.id.img);
        RatingBar bar = (RatingBar) markView.findViewById(R.id.ratingBar);
        if (showImage) imageView.setVisibility(View.VISIBLE);
        // The label is hidden when the text is empty or titles are turned off.
        if (text.length() == 0) main_tv.setVisibility(View.GONE);
        else if (!showTitle) main_tv.setVisibility(View.GONE);
        if (showStar) {
            bar.setVisibility(View.VISIBLE);
            bar.setStarCount(star);
            bar.setStar(star);
        }
        int bgImg = R.drawable.office_gray;
        int iconImg = R.drawable.icon_mark;
        if (isOverlay) {
            bgImg = R.drawable.office_blue;
            iconImg = R.drawable.icon_client_s;
        }else {
            if (isCompany) {
                if (isSelect) {
                    bgImg = R.drawable.office_orange2;
                    iconImg = R.drawable.icon_branch_s;
                }
                else {
                    bgImg = R.drawable.office_orange1;
                    iconImg = R.drawable.icon_branch_us;
                }
            }
            if (isClient) {
                if (isMulti) {
                    // Side effect: in client multi mode every marker drawn here uses the selected
                    // style and the current selection is dropped.
                    isSelect = true;
                    curMarker = null;
                }
                if (isSelect) {
                    bgImg = R.drawable.office_blue;
                    iconImg = R.drawable.icon_client_s;
                }
                else {
                    bgImg = R.drawable.office_gray;
                    iconImg = R.drawable.icon_client_us;
                }
            }
            if (isNear) {
                if (isSelect) {
                    bgImg = R.drawable.office_green;
                    iconImg = R.drawable.icon_near_green;
                }
                else {
                    bgImg = R.drawable.office_gray;
                    iconImg = R.drawable.icon_near_blue;
                }
            }
        }
        main_tv.setBackground(context.getResources().getDrawable(bgImg));
        imageView.setImageDrawable(context.getResources().getDrawable(iconImg));
        // The icon is visible for every tagType other than 2 and 3, which hide it next.
        imageView.setVisibility(View.VISIBLE);
        //判断是否显示小定位样式
        if (tagType == 2) {
            imageView.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)main_tv.getLayoutParams();
            layoutParams.bottomMargin = 40;
            main_tv.setLayoutParams(layoutParams);
        }
        else if (tagType == 3) {
            imageView.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)main_tv.getLayoutParams();
            layoutParams.bottomMargin = 10;
            main_tv.setLayoutParams(layoutParams);
        }
        return markView;
    }

    /**
     * Returns null when the key is missing or maps to null; otherwise the value's text is parsed
     * as JSON.
     */
    private JSONObject getJsonObjectValue(HashMap<String, Object> arguments,String key) {
        if (arguments.get(key) != null) {
            return JSON.parseObject(arguments.get(key).toString());
        }else return null;
    }

    private JSONArray getJsonArrayValue(HashMap<String, Object> arguments,String key) {
        if (arguments.get(key) != null) {
            return JSON.parseArray(arguments.get(key).toString());
        }else return null;
    }

    /**
     * Falls back to alter when the value is null or empty.
     */
    private String getStringValue(JSONObject pointMap,String key,String alter) {
        return !TextUtils.isEmpty(pointMap.getString(key)) ? pointMap.getString(key) : alter;
    }
    private boolean getBooleanValue(JSONObject infoMap,String key) {
        return infoMap.getBoolean(key);
    }
    private double getDoubleValue(JSONObject pointMap,String key) {
        return pointMap.getDouble(key);
    }
    /**
     * fastjson returns 0 for a missing key here, so absent counts and distances become 0.
     */
    private int getIntValue(JSONObject pointMap,String key) {
        return pointMap.getIntValue(key);
    }

    /**
     * Runs on the "addMarker" looper thread. Messages are handled one at a time in the order they
     * were queued, and a message whose obj is null is ignored.
     */
    class MarkerHandler extends Handler {

        static final int ADD_MARK = 1;
        static final int ADD_OVERLAY = 2;

        MarkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.obj != null) {
                JSONArray points = (JSONArray) msg.obj;
                switch (msg.what) {
                    case ADD_MARK:
                        setMark(points);
                        break;
                    case ADD_OVERLAY:
                        // clearOptions sets isClean to stop an overlay loop that is still running.
                        // It has to be reset here, before each batch, or every later overlay would
                        // add nothing.
                        isClean = false;
                        setMultiPointOverlay(points);
                        break;
                }
            }
        }
    }

    /**
     * Once the map has loaded, it zooms to 16 on the shared last location if there is one, or in
     * place otherwise, then tells Dart with "onMapLoaded".
     */
    private class SendOnMapLoadedListener implements AMap.OnMapLoadedListener {
        @Override
        public void onMapLoaded() {
            if (centerPoint != null) setCenterPoint(centerPoint, 16);
            else aMap.animateCamera(CameraUpdateFactory.zoomTo(16));
            channel.invokeMethod("onMapLoaded",true);
        }
    }

    /**
     * Returning true marks every tap as handled, so the SDK does not run its default marker-click
     * handling.
     */
    private class OnMarkClick implements AMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            JSONObject infoMap  = (JSONObject) marker.getObject();
            // tagType 4 is written only by setClusterMarkOption. Clusters zoom in by two whole levels,
            // e.g. 15.7 becomes (int)15 + 2 = 17. From zoom 20 up, the cluster is replaced by its
            // own "points", queued as a new overlay batch.
            if (infoMap == null) return true;
            if (infoMap.getIntValue("tagType") == 4) {
                // A tagType 4 marker whose iscluster is not true is selected like a point marker.
                if (infoMap.getBoolean("iscluster")) {
                    if (mMapView.getMap().getCameraPosition().zoom<20) setCenterPoint(marker.getPosition(), (int)mMapView.getMap().getCameraPosition().zoom+2);
                    else {
                        marker.remove();
                        // Dropping it from clusterMarkers as well keeps clearOptions from removing
                        // it a second time.
                        clusterMarkers.remove(marker);
                        JSONArray points = JSONObject.parseArray(infoMap.getString("points"));
                        Message message = new Message();
                        message.obj = points;
                        message.what = MarkerHandler.ADD_OVERLAY;
                        mMarkerHandler.sendMessage(message);
                    }
                } else {
                    setMapSelect(marker);
                }
            } else  {
                // Other taps go through setMark(Marker), which ignores the route's start and end
                // markers.
                if (curMarker == null) {
                    setMark(marker);
                } else if (curMarker.getPosition() != marker.getPosition()) setMark(marker);
            }
            return true;
        }
    }

    //添加颜色样式
    private View getPointsBitmap(int count) {
        View markView = LayoutInflater.from(context).inflate(R.layout.points_item, null);
        TextView main_tv = (TextView) markView.findViewById(R.id.text);
        main_tv.setText(count+"");
        return markView;
    }

}
