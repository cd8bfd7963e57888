/*
 * Builds the alert in code: a white vertical panel with an optional title, a frame for the
 * caller's view, and a row of two equal buttons under a one-pixel grey rule. builder() must run
 * before any setter or show(), because it creates every view and the Dialog they use. A button
 * stays hidden until its setter gives it text and a listener.
 */
package com.zalderia.health.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An alert with a title, a view of the caller's and two buttons side by side (negative left,
 * positive right). A button closes the alert, then calls its listener.
 */
public class MyAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView title;
    private FrameLayout content;
    private TextView negative;
    private TextView positive;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Sizes in dp become pixels through the display density, so 48 dp at density 3 gives a
     * 144-pixel button row.
     */
    public MyAlertDialog builder() {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        title = new TextView(context);
        title.setTextSize(18);
        title.setTextColor(0xFF222222);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, (int) (16 * density), 0, 0);
        // The title stays hidden until setTitle gets non-empty text, so an alert without a title
        // keeps no room for it.
        title.setVisibility(View.GONE);
        root.addView(title);
        content = new FrameLayout(context);
        root.addView(content);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setBackgroundColor(0xFFE0E0E0);
        // The grey row shows through the one-pixel top padding and the one-pixel gap between the
        // buttons, which draws the dividing lines.
        buttons.setPadding(0, 1, 0, 0);
        negative = button(buttons);
        positive = button(buttons);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background leaves only the panel's white showing. The window is 85%
        // of the screen width, for example 918 pixels on a 1080-pixel screen, and as tall as its
        // content.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public MyAlertDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public MyAlertDialog setView(View view) {
        // Clearing the frame first means a second setView replaces the earlier view instead of
        // stacking on it.
        content.removeAllViews();
        content.addView(view);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negative, text, listener);
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(positive, text, listener);
    }

    public void show() {
        dialog.show();
    }

    private MyAlertDialog setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // The dialog closes whatever the listener does; with a null listener the button only
            // closes it.
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return this;
    }

    private TextView button(LinearLayout buttons) {
        TextView button = new TextView(context);
        button.setTextSize(17);
        button.setTextColor(0xFF037BFF);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(0xFFFFFFFF);
        button.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Only the second button added (positive) gets a one-pixel left margin. Width 0 with
        // weight 1 splits the row evenly between the two buttons.
        lp.leftMargin = buttons.getChildCount() > 0 ? 1 : 0;
        buttons.addView(button, lp);
        return button;
    }
}
