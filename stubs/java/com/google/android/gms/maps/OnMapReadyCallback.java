package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK (see SupportMapFragment).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
