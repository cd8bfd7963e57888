package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;

/**
 * Stand-in for android-pickers (cn.addapp.pickers), which no registry serves. The frame of a
 * picker dialog at the bottom of the screen: a top bar with cancel, title and submit over the
 * wheels that a subclass makes (the platform's NumberPicker, dragged up and down). Submit closes
 * the dialog and calls onSubmit, which reads the wheels and tells the caller's listener.
 */
public abstract class WheelPicker {
    protected final Activity activity;
    private CharSequence titleText = "";
    private CharSequence cancelText;
    private CharSequence submitText;
    private int titleTextColor = 0xFF222222;
    private int titleTextSize = 16;
    private int cancelTextColor = 0xFF33B5E5;
    private int cancelTextSize = 15;
    private int submitTextColor = 0xFF33B5E5;
    private int submitTextSize = 15;
    private int topBackgroundColor = 0xFFFFFFFF;
    private int topHeight = 44;
    private int topLineColor = 0xFFDDDDDD;
    private int topLineHeight = 1;
    private int backgroundColor = 0xFFFFFFFF;
    private int paddingLeftRight;
    private int paddingTopBottom;
    private int selectedTextColor = 0xFF222222;
    private int unSelectedTextColor = 0xFF999999;
    private LineConfig lineConfig;

    public WheelPicker(Activity activity) {
        this.activity = activity;
        cancelText = activity.getString(android.R.string.cancel);
        submitText = activity.getString(android.R.string.ok);
    }

    /** The wheels, in a row. */
    protected abstract View makeCenterView();

    /** Submit was tapped: read the wheels and tell the listener. */
    protected abstract void onSubmit();

    public void setTitleText(CharSequence text) {
        titleText = text;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setTitleTextSize(int sp) {
        titleTextSize = sp;
    }

    public void setCancelText(CharSequence text) {
        cancelText = text;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setCancelTextSize(int sp) {
        cancelTextSize = sp;
    }

    public void setSubmitText(CharSequence text) {
        submitText = text;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setSubmitTextSize(int sp) {
        submitTextSize = sp;
    }

    public void setTopBackgroundColor(int color) {
        topBackgroundColor = color;
    }

    /** in dp */
    public void setTopHeight(int height) {
        topHeight = height;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    /** in pixels */
    public void setTopLineHeight(int height) {
        topLineHeight = height;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** in dp */
    public void setContentPadding(int leftRight, int topBottom) {
        paddingLeftRight = leftRight;
        paddingTopBottom = topBottom;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setUnSelectedTextColor(int color) {
        unSelectedTextColor = color;
    }

    public void setLineConfig(LineConfig config) {
        lineConfig = config;
    }

    public void show() {
        Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(activity);
        top.setBackgroundColor(topBackgroundColor);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(cancelText, cancelTextColor, cancelTextSize);
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView title = text(titleText, titleTextColor, titleTextSize);
        title.setGravity(Gravity.CENTER);
        TextView submit = text(submitText, submitTextColor, submitTextSize);
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            onSubmit();
        });
        top.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        top.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(topHeight)));
        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topLineHeight));
        View center = makeCenterView();
        center.setBackgroundColor(backgroundColor);
        center.setPadding(dp(paddingLeftRight), dp(paddingTopBottom), dp(paddingLeftRight), dp(paddingTopBottom));
        root.addView(center, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /** A wheel of the values, at index, going round from the last value to the first if loop. */
    protected NumberPicker wheel(String[] values, int index, boolean loop) {
        NumberPicker wheel = new NumberPicker(activity);
        setValues(wheel, values);
        wheel.setValue(Math.max(0, Math.min(index, values.length - 1)));
        wheel.setWrapSelectorWheel(loop);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setTextColor(unSelectedTextColor);
        for (int i = 0; i < wheel.getChildCount(); i++) {
            if (wheel.getChildAt(i) instanceof EditText) {
                ((EditText) wheel.getChildAt(i)).setTextColor(selectedTextColor);
            }
        }
        if (lineConfig != null) {
            wheel.setSelectionDividerHeight(0);
            wheel.setForeground(new SelectionLines(lineConfig));
        }
        return wheel;
    }

    /** Puts other values on a wheel; its index stays, within the new values. */
    protected static void setValues(NumberPicker wheel, String[] values) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
    }

    protected TextView text(CharSequence text, int color, int sp) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(dp(12), 0, dp(12), 0);
        return view;
    }

    protected int dp(int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }

    /** The lines above and below the middle row of the three that a wheel shows. */
    private static class SelectionLines extends Drawable {
        private final Paint paint = new Paint();
        private final float ratio;

        SelectionLines(LineConfig config) {
            paint.setColor(config.getColor());
            paint.setStrokeWidth(2);
            ratio = config.getRatio();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float inset = b.width() * ratio;
            for (int i = 1; i <= 2; i++) {
                float y = b.top + b.height() * i / 3f;
                canvas.drawLine(b.left + inset, y, b.right - inset, y, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
