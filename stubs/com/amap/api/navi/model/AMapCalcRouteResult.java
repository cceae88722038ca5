// Stand-in for the AMap navi SDK's AMapCalcRouteResult (a native navigation SDK, not served).
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;
    private final String errorDescription;

    public AMapCalcRouteResult(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
