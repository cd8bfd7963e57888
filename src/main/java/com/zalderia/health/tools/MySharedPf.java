/*
 * Keeps the user's id under "uid" and boolean flags in the "my_shared_pf" preferences, through one
 * instance bound to the application context.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the user's device id (devId) that the server gives at login, and a few flags.
 */
public class MySharedPf {
    private static MySharedPf instance;
    private final Context context;
    private final SharedPreferences sp;

    private MySharedPf(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("my_shared_pf", Context.MODE_PRIVATE);
    }

    public static synchronized MySharedPf getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new instance is made when the application context differs from the held one, so a
        // stale context is never reused.
        if (instance == null || instance.context != app) {
            instance = new MySharedPf(app);
        }
        return instance;
    }

    public String getUid() {
        // The empty text until setUid has stored a value.
        return sp.getString("uid", "");
    }

    public void setUid(String uid) {
        sp.edit().putString("uid", uid).apply();
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
