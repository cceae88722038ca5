// Stand-in for the AMap location SDK's AMapLocation (a location service SDK, not served): a fix,
// with the address of the nearest known place, or an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** No fix could be taken. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;
    int errorCode;
    String errorInfo = "success";
    String address = "";
    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String streetNum = "";
    String poiName = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getPoiName() {
        return poiName;
    }
}
