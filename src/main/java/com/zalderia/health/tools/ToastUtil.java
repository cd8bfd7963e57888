/*
 * Shows short toasts from one instance bound to the application context, replacing rather than
 * queuing them.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages, one toast at a time.
 */
public class ToastUtil {
    private static ToastUtil instance;
    private final Context context;
    private Toast toast;

    public ToastUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ToastUtil getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ToastUtil(context);
        }
        return instance;
    }

    public void showToast(String msg) {
        // Cancelling the previous toast lets a new message appear at once instead of waiting
        // behind the old one.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
