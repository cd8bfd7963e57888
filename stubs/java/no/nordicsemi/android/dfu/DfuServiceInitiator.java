package no.nordicsemi.android.dfu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Stand-in for the Nordic DFU library's initiator (its served builds need androidx): collects the
 * update's settings and starts the DFU service with them. The watch stand-in takes one kind of
 * update, so the bond, force, packet-receipt, buttonless and scope settings are taken and left
 * unused.
 */
public class DfuServiceInitiator {
    private final String deviceAddress;
    private String deviceName;
    private boolean foreground = true;
    private boolean disableNotification;
    private String filePath;

    public DfuServiceInitiator(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public DfuServiceInitiator setDeviceName(String name) {
        deviceName = name;
        return this;
    }

    public DfuServiceInitiator setKeepBond(boolean keepBond) {
        return this;
    }

    public DfuServiceInitiator setForceDfu(boolean force) {
        return this;
    }

    public DfuServiceInitiator setPacketsReceiptNotificationsEnabled(boolean enabled) {
        return this;
    }

    public DfuServiceInitiator setPacketsReceiptNotificationsValue(int number) {
        return this;
    }

    public DfuServiceInitiator setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(boolean enable) {
        return this;
    }

    public DfuServiceInitiator setScope(int scope) {
        return this;
    }

    public DfuServiceInitiator setForeground(boolean foreground) {
        this.foreground = foreground;
        return this;
    }

    public DfuServiceInitiator setDisableNotification(boolean disable) {
        disableNotification = disable;
        return this;
    }

    /**
     * The firmware zip, by its path, or by a file URI when the path is null.
     */
    public DfuServiceInitiator setZip(Uri uri, String path) {
        filePath = path != null || uri == null ? path : uri.getPath();
        return this;
    }

    /**
     * Returns nothing, unlike the library's start, which returns a DfuServiceController for
     * pausing or aborting the update.
     */
    public void start(Context context, Class<? extends DfuBaseService> service) {
        Intent intent = new Intent(context, service)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, deviceAddress)
                .putExtra(DfuBaseService.EXTRA_DEVICE_NAME, deviceName)
                .putExtra(DfuBaseService.EXTRA_FILE_PATH, filePath)
                .putExtra(DfuBaseService.EXTRA_DISABLE_NOTIFICATION, disableNotification);
        if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
