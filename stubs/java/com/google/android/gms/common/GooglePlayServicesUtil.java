package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' presence check. The served Play services libraries need the
 * Play services app on the phone, and under Robolectric there is none: the check answers
 * "missing", as it does on a phone without them.
 */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
