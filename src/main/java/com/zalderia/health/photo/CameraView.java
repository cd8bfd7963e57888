package com.zalderia.health.photo;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalderia.health.observer.SubObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The back camera's preview (android.hardware.Camera). onFocus focuses on a point of the view,
 * takePicture saves a JPEG into a folder. While the view is on the screen, the watch's shutter
 * (frame 06 0A) takes the picture as PhotoActivity's shutter button does.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Observer {
    private static final String TAG = "CameraView";
    private Camera camera;

    public enum FlashMode {
        ON, OFF, AUTO, TORCH
    }

    public interface OnTakePicFinishListener {
        /**
         * path of the saved picture, or null and the error.
         */
        void onTakePicFinish(String path, String error);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * The camera opens on attach and the view joins the hub, so the watch's shutter only acts
     * while the view is on screen. If Camera.open fails, camera stays null: preview and focus then
     * do nothing, and takePicture reports "no camera".
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.d(TAG, "no camera: " + e);
        }
        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaves the hub before the camera is released, so no shutter frame arrives after the
        // release.
        SubObserver.getInstance().delObs(this);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without a camera there is nothing to preview on the new surface.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "no preview: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only stops the preview. The camera stays open until detach, and a new surface starts the
        // preview again.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Focuses on a point of the view; callback (may be null) hears when it is done.
     */
    public void onFocus(Point point, Camera.AutoFocusCallback callback) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0 && getWidth() > 0 && getHeight() > 0) {
                // the camera's areas are in -1000..1000 across the preview
                int x = point.x * 2000 / getWidth() - 1000;
                // Example: a tap at x 540 in a 1080-wide view gives 540 × 2000 / 1080 - 1000 = 0,
                // the centre. The 200-wide box is clipped at the edges.
                int y = point.y * 2000 / getHeight() - 1000;
                Rect area = new Rect(Math.max(-1000, x - 100), Math.max(-1000, y - 100), Math.min(1000, x + 100), Math.min(1000, y + 100));
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
                camera.setParameters(parameters);
            }
            // Autofocus runs even when the camera takes no focus areas. It then focuses without a
            // target point.
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            Log.d(TAG, "no focus: " + e);
        }
    }

    /**
     * Takes a picture into the folder dir (a "/sdcard/" path is in the external storage), as a
     * JPEG of the given quality (1..100), then shows the preview again.
     */
    public void takePicture(final OnTakePicFinishListener listener, String dir, int quality, FlashMode flashMode) {
        if (camera == null) {
            listener.onTakePicFinish(null, "no camera");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // the camera's flash modes are the names in lower case
        String flash = flashMode.name().toLowerCase(Locale.US);
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(flash)) {
            parameters.setFlashMode(flash);
        }
        parameters.setJpegQuality(quality);
        camera.setParameters(parameters);
        // For example, "/sdcard/DCIM/x" becomes the external storage root plus "DCIM/x". Any other
        // path is used as given.
        final File folder = dir.startsWith("/sdcard/")
                ? new File(Environment.getExternalStorageDirectory(), dir.substring("/sdcard/".length())) : new File(dir);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
                // Missing folders are created before the file is opened for writing.
                folder.mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                    Log.d(TAG, "picture " + file);
                    listener.onTakePicFinish(file.getPath(), null);
                } catch (IOException e) {
                    listener.onTakePicFinish(null, e.toString());
                }
                // Taking a picture stops the preview, so it is restarted here whether the save
                // worked or not.
                camera.startPreview();
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        Map<String, Object> map = (Map<String, Object>) arg;
        // Only maps with key 1 carry a frame from the watch in "smsg".
        if (Integer.parseInt(map.get("key").toString()) != 1) {
            return;
        }
        byte[] smsg = (byte[]) map.get("smsg");
        if (smsg[0] == 0x06 && smsg[1] == 0x0A) {
            ((PhotoActivity) getContext()).onClickPic(this);
        }
    }
}
