package no.nordicsemi.android.dfu;

/**
 * Stand-in for the Nordic DFU library's progress listener (its served builds need androidx): what
 * the DFU service reports, on the main thread. The stand-in never aborts an update and enables no
 * DFU mode of its own; those two are here for the listeners that take them.
 */
public interface DfuProgressListener {
    void onDeviceConnecting(String deviceAddress);

    void onDfuProcessStarting(String deviceAddress);

    void onEnablingDfuMode(String deviceAddress);

    void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal);

    void onFirmwareValidating(String deviceAddress);

    void onDeviceDisconnecting(String deviceAddress);

    void onDfuCompleted(String deviceAddress);

    void onDfuAborted(String deviceAddress);

    void onError(String deviceAddress, int error, int errorType, String message);
}
