package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for the AMap 3D map SDK (see MapView): what gives the map the phone's place.
 */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
