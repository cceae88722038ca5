/*
 * Holds one pending location request: the channel result to answer, an optional target point and
 * when the request was made.
 */
package com.lk361.flutter_plugin_amp;

import com.amap.api.maps.model.LatLng;

import io.flutter.plugin.common.MethodChannel;

public class MyLocationData {
    MethodChannel.Result result;
    LatLng latLng;
    long time;
    MyLocationData(MethodChannel.Result result, LatLng latLng, long time) {
        this.result = result;
        this.latLng = latLng;
        this.time = time;
    }
}
