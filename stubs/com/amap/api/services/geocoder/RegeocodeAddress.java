// Stand-in for the AMap search SDK's RegeocodeAddress (a search service SDK, not served): the
// address of the nearest place and the places around the point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final Places.Place nearest;
    private final List<PoiItem> pois;

    RegeocodeAddress(Places.Place nearest, List<PoiItem> pois) {
        this.nearest = nearest;
        this.pois = pois;
    }

    public String getProvince() {
        return nearest.province;
    }

    public String getCity() {
        return nearest.city;
    }

    public String getDistrict() {
        return nearest.district;
    }

    public String getTownship() {
        return nearest.township;
    }

    public String getAdCode() {
        return nearest.adcode;
    }

    public String getTowncode() {
        return nearest.towncode;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
