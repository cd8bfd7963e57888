/*
 * Captures screen images in two ways and shares or looks up related data. One way draws the
 * activity's window into a bitmap; the other reads one frame from a media projection through a
 * virtual display that mirrors the screen into an ImageReader. share saves a window capture as a
 * PNG, opens a chooser with it, and returns the path so the caller can later remove the file with
 * deleteShare, which goes through deleteFile. The other methods turn a content URI into a file
 * path through FileUtil, and find a contact's display name for a phone number.
 */
package com.zalderia.health.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Screenshots, sharing them, and other media and contact look-ups.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Shares a screenshot of the screen; gives the path of the picture (to delete it later with
     * deleteShare), or "" when it could not be saved.
     */
    public static String share(Activity activity, String title) {
        // The millisecond timestamp gives each share its own file name in the app's external cache
        // directory.
        File file = new File(activity.getExternalCacheDir(), "share" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream even when compress throws; for PNG the quality
        // argument 100 has no effect because the format is lossless.
        try (FileOutputStream out = new FileOutputStream(file)) {
            windowShot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.d(TAG, "share: " + e);
            // An empty string rather than null, and deleteFile treats both as nothing to delete,
            // so either result can be passed to deleteShare.
            return "";
        }
        // The authority must match a FileProvider declared as package name plus ".fileProvider",
        // or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The grant lets the chosen app read the content URI without its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
        return file.getPath();
    }

    public static void deleteShare(Context context, String path) {
        deleteFile(path);
    }

    public static void deleteFile(String path) {
        // A null or empty path does nothing, and the boolean result of delete is ignored.
        if (path == null || path.isEmpty()) return;
        File f = new File(path);
        if (f.exists()) f.delete();
    }

    /**
     * A picture of the activity's window.
     */
    public static Bitmap windowShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Before layout the decor view measures 0 by 0 and createBitmap throws on zero sizes, so
        // the floor of 1 yields a blank 1x1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Turns the result of a screen-capture request into a projection, takes one frame, and stops
     * the projection right away. It gives null when the service or the projection is missing.
     */
    public static Bitmap getBitmap(Context context, int resultCode, Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        MediaProjection projection = manager == null ? null : manager.getMediaProjection(resultCode, data);
        Bitmap bitmap = getBitmap(context, projection);
        if (projection != null) projection.stop();
        return bitmap;
    }

    /**
     * One frame of the screen through the media projection, or null.
     */
    public static Bitmap getBitmap(Context context, MediaProjection projection) {
        if (projection == null) return null;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        // A buffer of 2 images lets acquireLatestImage drop an older frame and hand back the
        // newest.
        ImageReader reader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 2);
        VirtualDisplay display = projection.createVirtualDisplay("screenshot", w, h, dm.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        Image image = null;
        try {
            // Polls at most 20 times, 50 ms apart, so it waits about one second before giving up
            // with null.
            for (int i = 0; i < 20 && image == null; i++) {
                Thread.sleep(50);
                image = reader.acquireLatestImage();
            }
            if (image == null) return null;
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // The row stride can include padding, for example width 1080, pixel stride 4 and row
            // stride 4352 give rowWidth 1088. The bitmap must be that wide for
            // copyPixelsFromBuffer to match the buffer's layout.
            int rowWidth = plane.getRowStride() / plane.getPixelStride();
            Bitmap full = Bitmap.createBitmap(rowWidth, h, Bitmap.Config.ARGB_8888);
            full.copyPixelsFromBuffer(buffer);
            // Crops off the padding columns, leaving exactly w by h pixels.
            return Bitmap.createBitmap(full, 0, 0, w, h);
        } catch (Exception e) {
            Log.d(TAG, "getBitmap: " + e);
            return null;
        } finally {
            // The finally block releases the image, the virtual display and the reader on every
            // path, including the early null return and exceptions.
            if (image != null) image.close();
            display.release();
            reader.close();
        }
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        return FileUtil.getRealFilePathFromUri(context, uri);
    }

    /**
     * The contact's name for a phone number, or null.
     */
    public static String getContactNameFromPhoneNum(Context context, String phoneNum) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum));
        String name = null;
        try (Cursor c = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // Only the first matching row is used. The name stays null when there is no match,
            // when the cursor is null, or when the query throws (for example a SecurityException
            // without contacts permission).
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (Exception e) {
            Log.d(TAG, "getContactNameFromPhoneNum: " + e);
        }
        return name;
    }
}
