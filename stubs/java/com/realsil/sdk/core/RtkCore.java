package com.realsil.sdk.core;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Realtek (Realsil) SDK's core module (vendor SDK, not served): keeps the
 * context and configuration that the DFU module works with.
 */
public final class RtkCore {
    private static Context context;
    private static RtkConfigure configure;

    private RtkCore() {
    }

    public static synchronized void initialize(Context ctx, RtkConfigure rtkConfigure) {
        context = ctx.getApplicationContext();
        configure = rtkConfigure;
        if (configure.isPrintLog()) {
            Log.d(configure.getLogTag(), "core initialised");
        }
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized RtkConfigure getConfigure() {
        return configure;
    }
}
