// Stand-in for the AMap search SDK's PoiItem (a search service SDK, not served): one place of the
// stand-in's place list.
package com.amap.api.services.core;

public class PoiItem {
    private final Places.Place place;
    private final int distance;

    PoiItem(Places.Place place, int distance) {
        this.place = place;
        this.distance = distance;
    }

    public String getTitle() {
        return place.name;
    }

    /** The street address. */
    public String getSnippet() {
        return place.street + place.number;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.latitude, place.longitude);
    }

    /** The entrance, or null when the place has none of its own. */
    public LatLonPoint getEnter() {
        return place.entrance;
    }

    public String getProvinceName() {
        return place.province;
    }

    public String getProvinceCode() {
        return place.adcode.substring(0, 2) + "0000";
    }

    public String getCityName() {
        return place.city;
    }

    /** The city's telephone area code, as AMap gives it. */
    public String getCityCode() {
        return place.cityCode;
    }

    public String getAdName() {
        return place.district;
    }

    public String getAdCode() {
        return place.adcode;
    }

    /** Metres from the point searched around; -1 for a keyword search. */
    public int getDistance() {
        return distance;
    }
}
