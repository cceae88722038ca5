// Stand-in for the AMap maps SDK's LocationSource (a native map SDK, not served).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
