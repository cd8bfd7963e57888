package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): keeps the context it is
 * initialised with.
 */
public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.d(TAG, "initialised for " + applicationContext.getPackageName());
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
