package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookSdk;

/**
 * Stand-in for the Facebook SDK's app-event logger (a sign-in service's analytics, not rebuilt):
 * notes that the app was activated; nothing is sent anywhere.
 */
public final class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized");
        }
        Log.d(TAG, "app activated: " + application.getPackageName());
    }
}
