// Stand-in for the AMap location SDK's AMapLocationListener (a location service SDK, not served).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
