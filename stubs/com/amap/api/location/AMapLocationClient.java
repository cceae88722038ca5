// Stand-in for the AMap location SDK's AMapLocationClient (a location service SDK whose answers come
// from AMap's servers): a fix from Android's LocationManager, the last known one of the GPS or the
// network, with the address fields of the nearest place in the stand-in's place list. Without a fix
// the listener gets an error. Answers come on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void stopLocation() {
        started = false;
    }

    public void startLocation() {
        started = true;
        Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        AMapLocation location = new AMapLocation(fix != null ? fix : new Location("lbs"));
        if (fix == null) {
            location.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION;
            location.errorInfo = "no location fix";
        } else if (option.needAddress) {
            Places.Place place = Places.nearest(fix.getLatitude(), fix.getLongitude());
            location.province = place.province;
            location.city = place.city;
            location.district = place.district;
            location.street = place.street;
            location.streetNum = place.number;
            location.poiName = place.name;
            location.address = place.province + place.city + place.district + place.street + place.number;
        }
        main.post(() -> {
            if (started && listener != null) {
                listener.onLocationChanged(location);
            }
            if (option.onceLocation) {
                started = false;
            }
        });
    }
}
