package com.realsil.sdk.dfu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.realsil.sdk.dfu.model.DfuConfig;
import com.zalderia.health.standin.WatchUpdateLink;

import java.io.IOException;

/**
 * Stand-in for the Realtek (Realsil) SDK's over-the-air update over GATT (vendor SDK, not
 * served); the update itself runs on the watch. It checks that the file is a zip with a
 * firmware image and hands the image to the watch over WatchUpdateLink, reporting to the
 * callback. One update runs at a time.
 */
public class GattDfuAdapter {
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_DISCONNECTED = 2;
    public static final int PROCESS_STARTED = 1;
    public static final int PROCESS_COMPLETED = 2;
    private static GattDfuAdapter instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private DfuHelperCallback callback;
    private boolean running;

    private GattDfuAdapter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GattDfuAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new GattDfuAdapter(context);
        }
        return instance;
    }

    public void initialize(DfuHelperCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts the update; false while another runs.
     */
    public boolean startOtaProcedure(final DfuConfig config) {
        if (running) {
            return false;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] image = WatchUpdateLink.readImage(config.getFilePath());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            new WatchUpdateLink(context, config.getAddress(), image, listener).start();
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(WatchUpdateLink.ERROR_FILE, e.getMessage());
                        }
                    });
                }
            }
        }).start();
        return true;
    }

    /**
     * Stops reporting to the callback; an update that runs goes on.
     */
    public void close() {
        callback = null;
    }

    private final WatchUpdateLink.Listener listener = new WatchUpdateLink.Listener() {
        @Override
        public void onConnecting() {
            if (callback != null) {
                callback.onStateChanged(STATE_CONNECTING);
            }
        }

        @Override
        public void onStarting() {
            if (callback != null) {
                callback.onProcessStateChanged(PROCESS_STARTED);
            }
        }

        @Override
        public void onProgress(int percent, int sent, int total) {
            if (callback != null) {
                callback.onProgressChanged(percent);
            }
        }

        @Override
        public void onValidating() {
        }

        @Override
        public void onDisconnecting() {
        }

        @Override
        public void onCompleted() {
            running = false;
            if (callback != null) {
                callback.onProcessStateChanged(PROCESS_COMPLETED);
            }
        }

        @Override
        public void onError(int error, String message) {
            running = false;
            if (callback == null) {
                return;
            }
            if (error == WatchUpdateLink.ERROR_CONNECTION) {
                callback.onStateChanged(STATE_DISCONNECTED);
            }
            callback.onError(error, message);
        }
    };
}
