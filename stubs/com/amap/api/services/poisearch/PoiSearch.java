// Stand-in for the AMap search SDK's PoiSearch (a search service SDK whose answers come from AMap's
// servers): keyword search over the stand-in's place list. A place matches when its name or street
// address holds the keyword, and, when a city is given (name, area code or adcode), lies in it.
// Answers come on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        final String query;
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum = 1;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 1. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    private static boolean inCity(Places.Place place, String city) {
        if (city == null || city.isEmpty()) {
            return true;
        }
        String name = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        return place.city.startsWith(name) || place.cityCode.equals(city) || place.adcode.startsWith(city.replaceAll("0+$", ""));
    }

    public void searchPOIAsyn() {
        PoiResult result = null;
        int code = AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        if (query.query != null && !query.query.isEmpty()) {
            ArrayList<PoiItem> matches = new ArrayList<>();
            for (Places.Place place : Places.all()) {
                if ((place.name.contains(query.query) || (place.street + place.number).contains(query.query))
                        && inCity(place, query.city)) {
                    matches.add(Places.item(place));
                }
            }
            int from = Math.min(matches.size(), (query.pageNum - 1) * query.pageSize);
            int to = Math.min(matches.size(), from + query.pageSize);
            result = new PoiResult(new ArrayList<>(matches.subList(from, to)));
            code = AMapException.CODE_AMAP_SUCCESS;
        }
        final PoiResult answer = result;
        final int answerCode = code;
        main.post(() -> listener.onPoiSearched(answer, answerCode));
    }
}
