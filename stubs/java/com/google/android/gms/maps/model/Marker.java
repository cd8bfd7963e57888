package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK (see SupportMapFragment): a marker that is on the map.
 */
public final class Marker {
}
