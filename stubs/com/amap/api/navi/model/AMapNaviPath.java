// Stand-in for the AMap navi SDK's AMapNaviPath (a native navigation SDK, not served): a route
// through its points, joined by straight segments.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coordList;
    private final int allLength;

    public AMapNaviPath(List<NaviLatLng> coordList, int allLength) {
        this.coordList = coordList;
        this.allLength = allLength;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    /** The length in metres. */
    public int getAllLength() {
        return allLength;
    }
}
