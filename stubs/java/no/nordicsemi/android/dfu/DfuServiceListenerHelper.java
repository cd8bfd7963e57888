package no.nordicsemi.android.dfu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Nordic DFU library's listener helper: hands the DFU service's local
 * broadcasts to a registered progress listener.
 */
public class DfuServiceListenerHelper {
    private static final Map<DfuProgressListener, BroadcastReceiver> RECEIVERS = new HashMap<>();

    public static void registerProgressListener(Context context, final DfuProgressListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String address = intent.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS);
                switch (intent.getIntExtra(DfuBaseService.EXTRA_EVENT, 0)) {
                    case DfuBaseService.EVENT_CONNECTING:
                        listener.onDeviceConnecting(address);
                        break;
                    case DfuBaseService.EVENT_STARTING:
                        listener.onDfuProcessStarting(address);
                        break;
                    case DfuBaseService.EVENT_PROGRESS:
                        // The current part and total parts are always passed as 1 and 1 in this
                        // stub, whereas the Nordic library reads them from the broadcast, so
                        // multi-part updates report differently.
                        listener.onProgressChanged(address, intent.getIntExtra(DfuBaseService.EXTRA_PERCENT, 0),
                                intent.getFloatExtra(DfuBaseService.EXTRA_SPEED, 0),
                                intent.getFloatExtra(DfuBaseService.EXTRA_AVG_SPEED, 0), 1, 1);
                        break;
                    case DfuBaseService.EVENT_VALIDATING:
                        listener.onFirmwareValidating(address);
                        break;
                    case DfuBaseService.EVENT_DISCONNECTING:
                        listener.onDeviceDisconnecting(address);
                        break;
                    case DfuBaseService.EVENT_COMPLETED:
                        listener.onDfuCompleted(address);
                        break;
                    case DfuBaseService.EVENT_ERROR:
                        listener.onError(address, intent.getIntExtra(DfuBaseService.EXTRA_ERROR, 0),
                                intent.getIntExtra(DfuBaseService.EXTRA_ERROR_TYPE, 0),
                                intent.getStringExtra(DfuBaseService.EXTRA_MESSAGE));
                        break;
                    // Unlike the Nordic library, this stub never calls onDeviceConnected,
                    // onDfuProcessStarted, onEnablingDfuMode, onDeviceDisconnected or
                    // onDfuAborted; any other event code is dropped here.
                    default:
                        break;
                }
            }
        };
        synchronized (RECEIVERS) {
            RECEIVERS.put(listener, receiver);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(DfuBaseService.BROADCAST_PROGRESS));
    }

    public static void unregisterProgressListener(Context context, DfuProgressListener listener) {
        BroadcastReceiver receiver;
        synchronized (RECEIVERS) {
            receiver = RECEIVERS.remove(listener);
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }
}
