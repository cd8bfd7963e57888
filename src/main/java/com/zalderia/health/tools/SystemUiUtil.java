package com.zalderia.health.tools;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.io.OutputStream;

/**
 * System settings and storage helpers.
 */
public class SystemUiUtil {

    /**
     * Whether the user let this app's notification listener read notifications.
     */
    public static boolean notificationListenerEnable(Context context) {
        // The setting is a list of enabled listeners as flattened component names. It is null when
        // none is enabled, which gives false.
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        // Matching on the package name accepts any listener component of this app.
        return flat != null && flat.contains(context.getPackageName());
    }

    /**
     * Makes the folder under external storage when missing and gives its path.
     */
    public static String makeExternalDir(String dir) {
        File f = new File(Environment.getExternalStorageDirectory(), dir);
        // The path is returned even when mkdirs fails.
        if (!f.exists()) f.mkdirs();
        return f.getAbsolutePath();
    }

    /**
     * Saves the picture as a PNG in the gallery.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null uri means the provider refused the row, and nothing is written.
        if (uri == null) return false;
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // PNG is lossless, so the quality of 100 has no effect. A null stream or a failed
            // compress gives false.
            return out != null && bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
