package com.realsil.sdk.dfu;

import android.content.Context;
import android.util.Log;

import com.realsil.sdk.core.RtkCore;

/**
 * Stand-in for the Realtek (Realsil) SDK's DFU module (vendor SDK, not served; the update itself
 * runs on the watch): initialised after RtkCore.
 */
public final class RtkDfu {

    private RtkDfu() {
    }

    public static synchronized void initialize(Context context, boolean isDebug) {
        if (RtkCore.getContext() == null) {
            throw new IllegalStateException("RtkCore is not initialised");
        }
        Log.d(RtkCore.getConfigure().getLogTag(), "dfu initialised, debug " + isDebug);
    }
}
