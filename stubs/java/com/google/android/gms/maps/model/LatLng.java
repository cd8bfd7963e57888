package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK (a map renderer, not rebuilt; see SupportMapFragment): a
 * place, in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Kept as given; the Maps SDK clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
