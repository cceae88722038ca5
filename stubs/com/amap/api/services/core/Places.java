// Part of the AMap search and location stand-in: the place list (places.tsv beside this file) that
// stands in for AMap's servers, with the nearest-place and within-radius lookups.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the list once, as the class initialises, skipping empty lines and lines starting with #;
 * each lookup then scans every place by its AMapUtils line distance to the point.
 */
public final class Places {
    public static final class Place {
        public final String name;
        public final String province;
        public final String city;
        public final String district;
        public final String township;
        public final String street;
        public final String number;
        public final double latitude;
        public final double longitude;
        public final LatLonPoint entrance;
        public final String cityCode;
        public final String adcode;
        public final String towncode;

        Place(String[] f) {
            name = f[0];
            province = f[1];
            city = f[2];
            district = f[3];
            township = f[4];
            street = f[5];
            number = f[6];
            latitude = Double.parseDouble(f[7]);
            longitude = Double.parseDouble(f[8]);
            entrance = f[9].isEmpty() ? null : new LatLonPoint(Double.parseDouble(f[9]), Double.parseDouble(f[10]));
            cityCode = f[11];
            adcode = f[12];
            towncode = f[13];
        }

        public double distanceTo(double lat, double lng) {
            return AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(lat, lng));
        }
    }

    private static final List<Place> ALL = load();

    private Places() {
    }

    private static List<Place> load() {
        List<Place> places = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Places.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    // The limit -1 keeps trailing empty fields, so a line whose entrance columns
                    // are empty still yields 14 fields and gives a null entrance.
                    places.add(new Place(line.split("\t", -1)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Collections.unmodifiableList(places);
    }

    public static List<Place> all() {
        return ALL;
    }

    public static Place nearest(double lat, double lng) {
        return Collections.min(ALL, Comparator.comparingDouble(place -> place.distanceTo(lat, lng)));
    }

    /** The places within radius metres of the point, nearest first, with their distances. */
    public static List<PoiItem> around(double lat, double lng, double radius) {
        List<PoiItem> items = new ArrayList<>();
        for (Place place : ALL) {
            double distance = place.distanceTo(lat, lng);
            if (distance <= radius) {
                items.add(new PoiItem(place, (int) Math.round(distance)));
            }
        }
        items.sort(Comparator.comparingInt(PoiItem::getDistance));
        return items;
    }

    public static PoiItem item(Place place) {
        return new PoiItem(place, -1);
    }
}
