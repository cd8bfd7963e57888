package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK (see SupportMapFragment): keeps the markers, lines and camera
 * that it is given, and has the fragment's view draw them.
 */
public final class GoogleMap {
    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera;
    View view;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        redraw();
        return new Marker();
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        redraw();
        return new Polyline();
    }

    /**
     * Null until moveCamera is called, whereas Google's map always reports a camera position.
     */
    public CameraPosition getCameraPosition() {
        return camera;
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
