package com.realsil.sdk.dfu.utils;

/**
 * Stand-in for the Realtek (Realsil) SDK's update callback (vendor SDK, not served), called on
 * the main thread: the link's states, the update's states (GattDfuAdapter constants), its
 * progress in percent, and an error.
 */
public abstract class DfuHelperCallback {
    public void onStateChanged(int state) {
    }

    public void onProcessStateChanged(int state) {
    }

    public void onProgressChanged(int progress) {
    }

    public void onError(int type, String message) {
    }
}
