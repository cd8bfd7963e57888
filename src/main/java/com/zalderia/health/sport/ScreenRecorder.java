/*
 * Bound service that turns the permission result carried by the binding intent into a
 * MediaProjection and hands it out through MyBinder. Binding first makes the service foreground
 * with a notification, then creates the projection; destroying the service stops the projection.
 */
package com.zalderia.health.sport;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zalderia.health.R;

/**
 * 截屏服务: the screen capture that the run screens share. Bound with the result of the capture
 * permission ("code" and "data"); since Android 10 the capture must be held by a foreground
 * service, which this is while it is bound.
 */
public class ScreenRecorder extends Service {
    private static final String CHANNEL = "screen";

    private MediaProjection mediaProjection;

    public class MyBinder extends Binder {
        public MediaProjection getMediaProjection() {
            return mediaProjection;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // From Android 8 a notification must name an existing channel; creating a channel with the
        // same id again does no harm.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build();
        // From Android 10 the foreground service type must include media projection, and the
        // service has to be in the foreground before getMediaProjection is called, hence this
        // order.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(2, notification);
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Code and data are the extras put on the binding intent; a missing code reads as 0.
        mediaProjection = manager.getMediaProjection(intent.getIntExtra("code", 0), (Intent) intent.getParcelableExtra("data"));
        return new MyBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The projection is null if no bind created one; otherwise it stops with the service.
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }
}
