/*
 * Stores and reads preference values whose SharedPreferences type follows the Java type of the
 * value: put picks the editor method from the object, get picks the getter from the default.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences typed by the value: get returns the stored value in the type of its default.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    /**
     * Package-private so SupportFunctionSPUtils can reuse the same typed put and get on its own
     * file.
     */
    static SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        put(sp(context, FILE_NAME), key, object);
    }

    static void put(SharedPreferences sp, String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Every other type, null included, is stored as text through String.valueOf, so null
            // becomes "null".
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return get(sp(context, FILE_NAME), key, defaultObject);
    }

    static Object get(SharedPreferences sp, String key, Object defaultObject) {
        // The default must have the type the key was stored with; SharedPreferences throws
        // ClassCastException when they differ, e.g. reading an Integer key with a Long default.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(Context context, String key) {
        sp(context, FILE_NAME).edit().remove(key).apply();
    }
}
