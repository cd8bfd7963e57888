package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK (see SupportMapFragment): the map's controls (none are drawn).
 */
public final class UiSettings {
    private boolean zoomControls = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
