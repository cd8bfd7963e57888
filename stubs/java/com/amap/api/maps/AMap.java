package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap 3D map SDK (see MapView): keeps the markers, lines, camera and the
 * phone's place that it is given, and has its view draw them.
 */
public final class AMap {
    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final View view;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private LatLng target;
    private float zoom = 10;
    private String language = "";

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        zoom = update.zoom;
        // Unlike AMap, the view never draws by zoom: MapView fits everything into view and shows
        // the camera target only when nothing else is on the map.
        view.postInvalidate();
    }

    public void setMapLanguage(String language) {
        this.language = language;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /**
     * Switches the layer of the phone's place on: the location source is activated and what it
     * reports is drawn as a blue dot.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled || locationSource == null) {
            myLocationEnabled = enabled && locationSource != null;
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    view.postInvalidate();
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.postInvalidate();
        return new Polyline();
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        view.postInvalidate();
        // The returned Marker is an empty object, so nothing can move or remove a marker here,
        // unlike AMap's Marker.
        return new Marker();
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    void destroy() {
        setMyLocationEnabled(false);
    }
}
