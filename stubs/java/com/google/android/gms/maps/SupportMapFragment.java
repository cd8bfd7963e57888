package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's SupportMapFragment, a map renderer that is not rebuilt (the
 * served maps SDK needs androidx and the Play services app). Its plain view draws no map tiles;
 * it draws what its GoogleMap keeps, fitted to the view: the lines and the markers (with their
 * pictures), on a pale ground. The map is handed out on the main thread, as the SDK does.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapCanvas(inflater.getContext());
        return map.view;
    }

    private class MapCanvas extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapCanvas(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xFFEFEDE6);
            List<LatLng> all = new ArrayList<>();
            for (PolylineOptions line : map.polylines) {
                all.addAll(line.getPoints());
            }
            for (MarkerOptions marker : map.markers) {
                all.add(marker.getPosition());
            }
            // Unlike Google's map, which shows the camera target at its zoom, this view fits all
            // lines and markers; the camera target counts only when there are none, and zoom is
            // ignored.
            if (all.isEmpty() && map.getCameraPosition() != null) {
                all.add(map.getCameraPosition().target);
            }
            if (all.isEmpty()) {
                return;
            }
            double[] box = {90, -90, 180, -180};
            for (LatLng p : all) {
                box[0] = Math.min(box[0], p.latitude);
                box[1] = Math.max(box[1], p.latitude);
                box[2] = Math.min(box[2], p.longitude);
                box[3] = Math.max(box[3], p.longitude);
            }
            // a degree of longitude is shorter than one of latitude away from the equator
            double k = Math.cos(Math.toRadians((box[0] + box[1]) / 2));
            float pad = 40 * getResources().getDisplayMetrics().density;
            double span = Math.max((box[3] - box[2]) * k / (getWidth() - 2 * pad), (box[1] - box[0]) / (getHeight() - 2 * pad));
            double scale = span > 0 ? 1 / span : 0;
            float[] xy = new float[2];
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            for (PolylineOptions line : map.polylines) {
                Path path = new Path();
                for (LatLng p : line.getPoints()) {
                    place(p, box, k, scale, xy);
                    if (path.isEmpty()) {
                        path.moveTo(xy[0], xy[1]);
                    } else {
                        path.lineTo(xy[0], xy[1]);
                    }
                }
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFD03030);
            for (MarkerOptions marker : map.markers) {
                place(marker.getPosition(), box, k, scale, xy);
                Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
                if (icon != null) {
                    canvas.drawBitmap(icon, xy[0] - icon.getWidth() / 2f, xy[1] - icon.getHeight(), null);
                } else {
                    // A marker without a picture is a plain red dot here, not Google's default
                    // pin.
                    canvas.drawCircle(xy[0], xy[1], 12, paint);
                }
            }
        }

        private void place(LatLng p, double[] box, double k, double scale, float[] xy) {
            xy[0] = (float) (getWidth() / 2 + (p.longitude - (box[2] + box[3]) / 2) * k * scale);
            xy[1] = (float) (getHeight() / 2 - (p.latitude - (box[0] + box[1]) / 2) * scale);
        }
    }
}
