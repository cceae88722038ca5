// Stand-in for the AMap maps SDK's CameraUpdate (a native map SDK, not served): a new target, a new
// zoom, or both; null keeps the current one.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
