/*
 * Static e(String) entry point with a fixed tag; calls have no effect.
 */
package com.zalderia.health.tools;

public class YCBTLog {
    private static final String LOG_TAG = "yc-ble";

    // logging is disabled
    public static void e(String msg) {
    }
}
