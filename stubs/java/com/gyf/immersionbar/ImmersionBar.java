package com.gyf.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for ImmersionBar (com.gyf.immersionbar), whose served builds need androidx. init()
 * lays the activity out behind a transparent status bar and turns the status-bar text and the
 * navigation icons dark when asked; where the system cannot darken the text, the status bar
 * gets a black tint of the given alpha instead.
 */
public class ImmersionBar {
    private final Activity activity;
    private boolean darkFont;
    private float statusBarAlpha;
    private boolean darkIcon;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        darkFont = isDarkFont;
        statusBarAlpha = statusAlpha;
        return this;
    }

    /**
     * The navigation bar's alpha is ignored here; ImmersionBar uses it to tint that bar.
     */
    public ImmersionBar navigationBarDarkIcon(boolean isDarkIcon, float navigationAlpha) {
        darkIcon = isDarkIcon;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int statusColor = Color.TRANSPARENT;
        if (darkFont) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                statusColor = Color.argb((int) (statusBarAlpha * 255), 0, 0, 0);
            }
        }
        if (darkIcon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(statusColor);
    }
}
