/*
 * Builds the bottom sheet entirely in code. builder() must run before every other method, because
 * it creates the dialog and the item container they use. After it, callers add items and then call
 * show(). The layout is a padded vertical root holding a white block of items, with the cancel row
 * under it. This sits in a title-less, full-width dialog pinned to the bottom over a transparent
 * window background.
 */
package com.zalderia.health.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.health.R;

/**
 * A sheet of choices at the bottom of the screen with a cancel row under them. Tapping a choice
 * closes the sheet and calls its listener with the choice's place, counted from 1.
 */
public class ActionSheetDialog {
    private final Context context;
    /**
     * dialog and sheet stay null until builder() runs.
     */
    private Dialog dialog;
    private LinearLayout sheet;

    public enum SheetItemColor {
        Blue(0xFF037BFF);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Calling builder() again replaces the dialog and the sheet, so items added earlier are lost.
     */
    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);
        sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(0xFFFFFFFF);
        root.addView(sheet);
        TextView cancel = row(context.getString(R.string.cancel), 0xFF222222);
        // Cancel only dismisses the dialog and calls no listener.
        cancel.setOnClickListener(v -> dialog.dismiss());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lp.topMargin = pad;
        root.addView(cancel, lp);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window lets the padding around the sheet and the cancel row show through,
        // so the two blocks appear separate.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);
        // Set after setContentView, so the window spans the full screen width and wraps its
        // height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        // The position comes from the child count before adding, so the first item gets 1 and the
        // third gets 3. The cancel row is outside sheet and is never counted.
        final int which = sheet.getChildCount() + 1;
        TextView item = row(text, color.color);
        item.setOnClickListener(v -> {
            // The sheet closes before the callback runs, and a null listener simply closes it.
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(which);
            }
        });
        sheet.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView row(String text, int color) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(17);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(0xFFFFFFFF);
        return row;
    }

    private int dp(int dp) {
        // Converts dp to pixels and truncates, for example 48 dp at density 2.75 gives 132 pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
