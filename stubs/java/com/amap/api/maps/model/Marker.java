package com.amap.api.maps.model;

/**
 * Stand-in for the AMap 3D map SDK (see MapView): a marker that is on the map.
 */
public final class Marker {
}
