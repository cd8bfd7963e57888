package com.amap.api.maps;

/**
 * Stand-in for the AMap 3D map SDK (see MapView): the map's controls (none are drawn).
 */
public final class UiSettings {
    private boolean zoomControls = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
