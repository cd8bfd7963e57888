package com.zalderia.health.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalderia.health.R;

/**
 * Progress dialogs (loading, firmware upgrade). The text of the last one created is changed
 * through setTiltle.
 */
public class DialogUtils {
    /**
     * Holds only the latest dialog's title: after a second create, the first dialog's text can no
     * longer be changed.
     */
    private static TextView title;

    public static Dialog createLoadingDialog(Context context) {
        return create(context, true);
    }

    /**
     * Stays until the upgrade ends: back and outside taps do not close it.
     */
    public static Dialog createUpgradingDialog(Context context) {
        return create(context, false);
    }

    private static Dialog create(Context context, boolean cancelable) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        title = v.findViewById(R.id.dialog_title);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.setCancelable(cancelable);
        // Outside taps never close either kind; a loading dialog closes with back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void setTiltle(String text) {
        // Calls made before any dialog was created are ignored.
        if (title != null) title.setText(text);
    }

    public static void setTiltleVisiable(int visibility) {
        if (title != null) title.setVisibility(visibility);
    }
}
