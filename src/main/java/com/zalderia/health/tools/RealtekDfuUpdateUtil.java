/*
 * Drives a firmware update of a Realtek watch through the SDK's GattDfuAdapter and turns the SDK's
 * events into CallBack calls. dfuInit stores the caller's CallBack, initializes the shared adapter
 * with the one helper callback held by this singleton and starts the update for the given address
 * and file; onDestroy drops the CallBack and closes the adapter. In between, connection states,
 * process states, progress and errors are forwarded, and states not matched are ignored.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.util.Log;

import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.utils.DfuHelperCallback;
import com.realsil.sdk.dfu.utils.GattDfuAdapter;

/**
 * 固件升级 of a watch with a Realtek chip (Tools.readInt("isRealtek") != 0), through the Realtek
 * SDK's GATT update. The steps reach the CallBack on the main thread.
 */
public class RealtekDfuUpdateUtil {
    private static final String TAG = "RealtekDfuUpdateUtil";
    private static RealtekDfuUpdateUtil instance;
    private GattDfuAdapter dfuAdapter;
    private CallBack callBack;

    public interface CallBack {
        void init();

        void readySuccess();

        void progress(int progress);

        void failed(String msg);

        void success();

        void disconnect();
    }

    public static synchronized RealtekDfuUpdateUtil getInstance() {
        if (instance == null) {
            instance = new RealtekDfuUpdateUtil();
        }
        return instance;
    }

    public void dfuInit(Context context, String mac, String filePath, CallBack callBack) {
        Log.d(TAG, "dfuInit " + mac + " " + filePath);
        // Stored before the procedure starts so the first SDK events already find it; a later
        // dfuInit replaces it.
        this.callBack = callBack;
        dfuAdapter = GattDfuAdapter.getInstance(context);
        dfuAdapter.initialize(dfuHelperCallback);
        DfuConfig config = new DfuConfig();
        config.setAddress(mac);
        config.setFilePath(filePath);
        // A false return from startOtaProcedure is reported through failed with a fixed text.
        if (!dfuAdapter.startOtaProcedure(config)) {
            callBack.failed("an update is running");
        }
    }

    public void onDestroy() {
        // Cleared first so any event the SDK still sends is dropped by the null checks in the
        // helper callback.
        callBack = null;
        if (dfuAdapter != null) {
            dfuAdapter.close();
        }
    }

    /**
     * Initialized when the singleton is constructed, so it exists before dfuInit passes it to the
     * adapter.
     */
    private final DfuHelperCallback dfuHelperCallback = new DfuHelperCallback() {
        @Override
        public void onStateChanged(int state) {
            if (callBack == null) {
                return;
            }
            if (state == GattDfuAdapter.STATE_CONNECTING) {
                callBack.init();
            } else if (state == GattDfuAdapter.STATE_DISCONNECTED) {
                callBack.disconnect();
            }
        }

        @Override
        public void onProcessStateChanged(int state) {
            if (callBack == null) {
                return;
            }
            if (state == GattDfuAdapter.PROCESS_STARTED) {
                callBack.readySuccess();
            } else if (state == GattDfuAdapter.PROCESS_COMPLETED) {
                callBack.success();
            }
        }

        @Override
        public void onProgressChanged(int progress) {
            if (callBack != null) {
                callBack.progress(progress);
            }
        }

        @Override
        public void onError(int type, String message) {
            Log.d(TAG, "update failed: " + type + " " + message);
            if (callBack != null) {
                callBack.failed(message);
            }
        }
    };
}
