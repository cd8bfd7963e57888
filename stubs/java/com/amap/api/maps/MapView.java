package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap 3D map SDK's MapView (com.amap.api:3dmap), a map renderer that is not
 * rebuilt: its jar carries Android-only native code. This plain view draws no map tiles; it draws
 * what its AMap keeps, fitted to the view: the lines, the markers (with their pictures) and the
 * phone's place as a blue dot, on a pale ground.
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Does nothing here, so getMap works whether or not it is called; AMap's MapView must have
     * onCreate called before its map is used.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
        map.destroy();
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8EFE3);
        List<LatLng> all = new ArrayList<>();
        for (PolylineOptions line : map.polylines) {
            all.addAll(line.getPoints());
        }
        for (MarkerOptions marker : map.markers) {
            all.add(marker.getPosition());
        }
        if (map.getMyLocation() != null) {
            all.add(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()));
        }
        if (all.isEmpty() && map.getCameraTarget() != null) {
            all.add(map.getCameraTarget());
        }
        if (all.isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : all) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        // degrees of longitude are shorter than those of latitude away from the equator
        double k = Math.cos(Math.toRadians((minLat + maxLat) / 2));
        float pad = 40 * getResources().getDisplayMetrics().density;
        double span = Math.max((maxLng - minLng) * k / (getWidth() - 2 * pad), (maxLat - minLat) / (getHeight() - 2 * pad));
        double scale = span > 0 ? 1 / span : 0;
        double midLat = (minLat + maxLat) / 2, midLng = (minLng + maxLng) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (PolylineOptions line : map.polylines) {
            Path path = new Path();
            for (LatLng p : line.getPoints()) {
                float x = (float) (getWidth() / 2 + (p.longitude - midLng) * k * scale);
                float y = (float) (getHeight() / 2 - (p.latitude - midLat) * scale);
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (MarkerOptions marker : map.markers) {
            float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - midLng) * k * scale);
            float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - midLat) * scale);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                paint.setColor(0xFFD03030);
                canvas.drawCircle(x, y, 12, paint);
            }
        }
        if (map.getMyLocation() != null) {
            float x = (float) (getWidth() / 2 + (map.getMyLocation().getLongitude() - midLng) * k * scale);
            float y = (float) (getHeight() / 2 - (map.getMyLocation().getLatitude() - midLat) * scale);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(x, y, 16, paint);
            paint.setColor(0xFF2F7BEA);
            canvas.drawCircle(x, y, 11, paint);
        }
    }
}
