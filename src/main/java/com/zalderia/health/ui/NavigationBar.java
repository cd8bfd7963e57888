/*
 * Inflates the navigation_bar layout into this RelativeLayout and keeps its four views: a left
 * image button, the title text, a right text button and a second right image button. The public
 * setters change the image, text, colour, visibility, enabled state or click listener of one of
 * these views.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;

/**
 * Title bar of the screens: a back button on the left, the title, and on the right a text button
 * and an image button (share, add).
 */
public class NavigationBar extends RelativeLayout {
    private static final String TAG = "NavigationBar";
    private ImageView leftBtn;
    private TextView titleText;
    private TextView rightText;
    private ImageView right2Btn;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true puts the layout's views inside this bar, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.navigation_bar, this, true);
        leftBtn = findViewById(R.id.nav_left);
        titleText = findViewById(R.id.nav_title);
        rightText = findViewById(R.id.nav_right_text);
        right2Btn = findViewById(R.id.nav_right2);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setBackgroundColor1(String color) {
        try {
            // Color.parseColor takes forms such as "#RRGGBB" or a colour name. Text it cannot
            // parse is only logged, and the background stays as it was.
            setBackgroundColor(Color.parseColor(color));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            Log.d(TAG, "not a colour: " + color);
        }
    }

    public void setLeftBtnImage(int resId) {
        leftBtn.setImageResource(resId);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it unchanged.
     */
    public void showLeftbtn(int visibility) {
        leftBtn.setVisibility(visibility);
    }

    public void setLeftOnClickListener(MyOnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        // Null or empty text hides the right text button, so an empty label leaves nothing to tap.
        rightText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void showRightbtn(int visibility) {
        rightText.setVisibility(visibility);
    }

    public void setRight1OnClickListener(MyOnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setRightEnable(boolean enable) {
        rightText.setEnabled(enable);
        // A disabled button ignores taps and is drawn at 40% opacity.
        rightText.setAlpha(enable ? 1f : 0.4f);
    }

    public void setRightImage(int resId) {
        right2Btn.setImageResource(resId);
    }

    public void showShareButtonVisualable(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
        right2Btn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRight2OnClickListener(MyOnClickListener listener) {
        right2Btn.setOnClickListener(listener);
    }
}
