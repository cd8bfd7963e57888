package com.zalderia.health.tools;

import android.content.Context;

/**
 * The connected watch's capability flags (1 = supported), in their own preferences. The
 * Bluetooth layer writes them from the watch's function list; ProductUtil reads them.
 */
public class SupportFunctionSPUtils {
    /**
     * A file of its own, so these flags stay apart from the user and device settings in Tools'
     * "smartam" file.
     */
    private static final String FILE_NAME = "support_function";

    public static void put(Context context, String key, Object object) {
        SPUtils.put(SPUtils.sp(context, FILE_NAME), key, object);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return SPUtils.get(SPUtils.sp(context, FILE_NAME), key, defaultObject);
    }
}
