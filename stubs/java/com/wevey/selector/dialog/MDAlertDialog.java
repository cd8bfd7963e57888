package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the wevey selector's MDAlertDialog (com.wevey.selector), which no registry
 * serves: an alert with a title, a message and a left and a right button, sized as parts of the
 * screen. A button calls the listener with the dialog; the listener closes it.
 */
public class MDAlertDialog {
    private final Dialog dialog;

    private MDAlertDialog(Builder builder) {
        Context context = builder.context;
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad / 2);
        TextView title = text(context, builder.titleText, builder.titleTextColor, builder.titleTextSize);
        title.setVisibility(builder.titleVisible ? View.VISIBLE : View.GONE);
        root.addView(title);
        TextView content = text(context, builder.contentText, builder.contentTextColor, builder.contentTextSize);
        content.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView left = text(context, builder.leftButtonText, builder.leftButtonTextColor, builder.buttonTextSize);
        TextView right = text(context, builder.rightButtonText, builder.rightButtonTextColor, builder.buttonTextSize);
        left.setPadding(pad, pad / 2, pad, pad / 2);
        right.setPadding(pad, pad / 2, pad, pad / 2);
        left.setOnClickListener(v -> {
            if (builder.listener != null) {
                builder.listener.clickLeftButton(this, v);
            }
        });
        right.setOnClickListener(v -> {
            if (builder.listener != null) {
                builder.listener.clickRightButton(this, v);
            }
        });
        buttons.addView(left);
        buttons.addView(right);
        root.addView(buttons);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        window.setLayout((int) (dm.widthPixels * builder.width), builder.height > 0 ? (int) (dm.heightPixels * builder.height) : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView text(Context context, String text, int colorRes, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(colorRes != 0 ? context.getResources().getColor(colorRes, null) : 0xFF222222);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private float height;
        private float width = 0.8f;
        private boolean titleVisible = true;
        private String titleText = "";
        private int titleTextColor;
        private int titleTextSize = 16;
        private String contentText = "";
        private int contentTextColor;
        private int contentTextSize = 14;
        private String leftButtonText = "";
        private int leftButtonTextColor;
        private String rightButtonText = "";
        private int rightButtonTextColor;
        private int buttonTextSize = 14;
        private DialogInterface.OnLeftAndRightClickListener<MDAlertDialog> listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** a part of the screen's height */
        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        /** a part of the screen's width */
        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setTitleVisible(boolean visible) {
            titleVisible = visible;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        /** a colour resource */
        public Builder setTitleTextColor(int colorRes) {
            titleTextColor = colorRes;
            return this;
        }

        /** in sp */
        public Builder setTitleTextSize(int size) {
            titleTextSize = size;
            return this;
        }

        public Builder setContentText(String text) {
            contentText = text;
            return this;
        }

        /** a colour resource */
        public Builder setContentTextColor(int colorRes) {
            contentTextColor = colorRes;
            return this;
        }

        /** in sp */
        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setLeftButtonText(String text) {
            leftButtonText = text;
            return this;
        }

        /** a colour resource */
        public Builder setLeftButtonTextColor(int colorRes) {
            leftButtonTextColor = colorRes;
            return this;
        }

        public Builder setRightButtonText(String text) {
            rightButtonText = text;
            return this;
        }

        /** a colour resource */
        public Builder setRightButtonTextColor(int colorRes) {
            rightButtonTextColor = colorRes;
            return this;
        }

        /** in sp */
        public Builder setButtonTextSize(int size) {
            buttonTextSize = size;
            return this;
        }

        public Builder setOnclickListener(DialogInterface.OnLeftAndRightClickListener<MDAlertDialog> listener) {
            this.listener = listener;
            return this;
        }

        public MDAlertDialog build() {
            return new MDAlertDialog(this);
        }
    }
}
