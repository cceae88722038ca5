// Stand-in for the AMap search SDK's GeocodeSearch (a search service SDK whose answers come from
// AMap's servers): reverse geocoding over the stand-in's place list. The address is the nearest
// place's, and the POIs are the places within the radius, nearest first. Answers come on the main
// thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    /** Points in AMap's own coordinates. */
    public static final String AMAP = "autonavi";
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeResult result = null;
        int code = AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        if (query.point != null && query.radius >= 0) {
            double lat = query.point.getLatitude();
            double lng = query.point.getLongitude();
            result = new RegeocodeResult(new RegeocodeAddress(Places.nearest(lat, lng), Places.around(lat, lng, query.radius)));
            code = AMapException.CODE_AMAP_SUCCESS;
        }
        final RegeocodeResult answer = result;
        final int answerCode = code;
        main.post(() -> listener.onRegeocodeSearched(answer, answerCode));
    }
}
