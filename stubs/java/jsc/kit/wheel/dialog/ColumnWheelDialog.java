package jsc.kit.wheel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import jsc.kit.wheel.base.WheelItem;

/**
 * Stand-in for the jsc wheel-view kit (jsc.kit.wheel), which no registry serves: a dialog at the
 * bottom of the screen with a title, cancel and OK, and five wheels of items side by side (the
 * platform's NumberPicker), each with its unit above it or, with setUnit(..., true), beside it.
 * It may be shown first and filled after. OK hands the five items under the wheels' middle lines
 * to the callback; the dialog closes unless the callback returns true.
 */
public class ColumnWheelDialog<T0 extends WheelItem, T1 extends WheelItem, T2 extends WheelItem, T3 extends WheelItem, T4 extends WheelItem> extends Dialog {
    private final TextView title;
    private final TextView cancel;
    private final TextView ok;
    private final LinearLayout columns;
    private final NumberPicker[] wheels = new NumberPicker[5];
    private final TextView[] units = new TextView[5];
    private final WheelItem[][] items = new WheelItem[5][];
    private float textSize;
    private int itemVerticalSpace;

    public interface OnClickCallBack<D0, D1, D2, D3, D4> {
        boolean callBack(View v, D0 d0, D1 d1, D2 d2, D3 d3, D4 d4);
    }

    public ColumnWheelDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout top = new LinearLayout(context);
        cancel = text(0xFF999999);
        cancel.setOnClickListener(v -> dismiss());
        title = text(0xFF222222);
        title.setGravity(Gravity.CENTER);
        ok = text(0xFF037BFF);
        top.addView(cancel);
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        top.addView(ok);
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        columns = new LinearLayout(context);
        columns.setGravity(Gravity.CENTER);
        for (int i = 0; i < 5; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setWrapSelectorWheel(false);
            units[i] = text(0xFF666666);
            units[i].setVisibility(View.GONE);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER);
            column.addView(units[i]);
            column.addView(wheels[i]);
            columns.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(columns);
        setContentView(root);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /** in pixels */
    public void setTextSize(float size) {
        textSize = size;
        sizeWheels();
    }

    /** in pixels, between two rows of a wheel */
    public void setItemVerticalSpace(int space) {
        itemVerticalSpace = space;
        sizeWheels();
    }

    public void setCancelButton(CharSequence text, View.OnClickListener listener) {
        cancel.setText(text);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public void setOKButton(CharSequence text, OnClickCallBack<T0, T1, T2, T3, T4> callBack) {
        ok.setText(text);
        ok.setOnClickListener(v -> {
            boolean keep = callBack != null && callBack.callBack(v, this.<T0>picked(0), this.<T1>picked(1), this.<T2>picked(2), this.<T3>picked(3), this.<T4>picked(4));
            if (!keep) {
                dismiss();
            }
        });
    }

    public void setUnit(String u0, String u1, String u2, String u3, String u4) {
        setUnit(u0, u1, u2, u3, u4, false);
    }

    /** beside: each unit right of its wheel, else above it */
    public void setUnit(String u0, String u1, String u2, String u3, String u4, boolean beside) {
        String[] texts = {u0, u1, u2, u3, u4};
        for (int i = 0; i < 5; i++) {
            units[i].setText(texts[i]);
            units[i].setVisibility(TextUtils.isEmpty(texts[i]) ? View.GONE : View.VISIBLE);
            LinearLayout column = (LinearLayout) units[i].getParent();
            column.setOrientation(beside ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            column.removeView(units[i]);
            column.addView(units[i], beside ? 1 : 0);
        }
    }

    public void setItems(T0[] i0, T1[] i1, T2[] i2, T3[] i3, T4[] i4) {
        WheelItem[][] all = {i0, i1, i2, i3, i4};
        for (int i = 0; i < 5; i++) {
            items[i] = all[i];
            NumberPicker wheel = wheels[i];
            ((View) wheel.getParent()).setVisibility(all[i] == null || all[i].length == 0 ? View.GONE : View.VISIBLE);
            if (all[i] == null || all[i].length == 0) {
                continue;
            }
            String[] texts = new String[all[i].length];
            for (int j = 0; j < texts.length; j++) {
                texts[j] = all[i][j].getShowText();
            }
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(texts.length - 1);
            wheel.setDisplayedValues(texts);
        }
    }

    public void setSelected(int s0, int s1, int s2, int s3, int s4) {
        int[] selected = {s0, s1, s2, s3, s4};
        for (int i = 0; i < 5; i++) {
            wheels[i].setValue(selected[i]);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T picked(int column) {
        return items[column] == null || items[column].length == 0 ? null : (T) items[column][wheels[column].getValue()];
    }

    // a wheel shows three rows
    private void sizeWheels() {
        for (NumberPicker wheel : wheels) {
            if (textSize > 0) {
                wheel.setTextSize(textSize);
            }
            if (textSize > 0 && itemVerticalSpace > 0) {
                ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (3 * (textSize + itemVerticalSpace)));
                wheel.setLayoutParams(lp);
            }
        }
    }

    private TextView text(int color) {
        TextView view = new TextView(getContext());
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        return view;
    }

    private int dp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }
}
