/*
 * Turns a run on and off on request and, while it is on, broadcasts GPS fixes and a one-second
 * tick to the app's own receivers. onCreate registers sendReceiver for
 * "com.health.RunService.Send", and onDestroy unregisters it. A start (run 1) asks the GPS
 * provider for updates and schedules tick. A stop (run 2) removes both. isRun makes a repeated
 * start or stop do nothing. The receiver, the location callbacks and the tick all run on the main
 * looper, so isRun and the handler are only touched from that one thread.
 */
package com.zalderia.health.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * 运动记录服务: while a run is on (broadcast com.health.RunService.Send, "run" 1 start, 2 stop) it
 * tells the run screens each place the phone's GPS gives (com.health.RunService.Rev, "type" 1 with
 * "pointx" latitude, "pointy" longitude and "accuracy" in metres) and every second (type 2).
 */
public class RunService extends Service {
    private static final String TAG = "RunService";

    /**
     * Bound to the main looper, so tick runs on the same thread as sendReceiver and the location
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    /**
     * True between a start and a stop. Without it, a second start would post a second tick chain,
     * giving two type-2 broadcasts per second.
     */
    private boolean isRun;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for the whole service lifetime, because the receiver and onDestroy both use it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        IntentFilter filter = new IntentFilter("com.health.RunService.Send");
        // From API 33 an export flag can be passed. RECEIVER_NOT_EXPORTED keeps broadcasts sent by
        // other apps from starting or stopping a run.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(sendReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sendReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Run state lives only in memory, so the service is not recreated with the same intent
        // after its process is killed.
        return START_NOT_STICKY;
    }

    private final BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "run" extra gives 0, which matches neither branch and is ignored.
            int run = intent.getIntExtra("run", 0);
            Log.d(TAG, "run " + run);
            if (run == 1 && !isRun) {
                isRun = true;
                try {
                    // The minimum time is 1000 ms and the minimum distance is 0, so a fix is
                    // delivered about once a second even when the phone is standing still. The
                    // fixes arrive on the main looper.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    Log.d(TAG, "no location permission: " + e);
                }
                // The first tick comes one second after the start. From then on tick reposts
                // itself.
                handler.postDelayed(tick, 1000);
            } else if (run == 2 && isRun) {
                isRun = false;
                locationManager.removeUpdates(locationListener);
                handler.removeCallbacks(tick);
            }
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            send(new Intent("com.health.RunService.Rev").putExtra("type", 1)
                    .putExtra("pointx", location.getLatitude())
                    .putExtra("pointy", location.getLongitude())
                    .putExtra("accuracy", location.getAccuracy()));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Type 2 carries no extras and only marks one second of the run.
            send(new Intent("com.health.RunService.Rev").putExtra("type", 2));
            // Each tick schedules the next one. The chain ends only when
            // handler.removeCallbacks(tick) clears it on stop or destroy.
            handler.postDelayed(this, 1000);
        }
    };

    private void send(Intent intent) {
        // Limiting the broadcast to this package means only the app's own receivers get the
        // positions.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears updates and ticks in case the service is destroyed mid-run without a stop
        // broadcast.
        locationManager.removeUpdates(locationListener);
        handler.removeCallbacks(tick);
        unregisterReceiver(sendReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding is not supported and the service is driven only by broadcasts.
        return null;
    }
}
