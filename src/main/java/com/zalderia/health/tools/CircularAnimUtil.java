/*
 * Opens an activity behind a circular colour reveal on Lollipop and later, or opens it directly on
 * older versions. A full-window ImageView in the chosen colour is added to the decor view and
 * revealed from the trigger's centre. After DURATION the activity starts with a fade, and after a
 * second DURATION the cover is removed from the old window.
 */
package com.zalderia.health.tools;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Opens a screen with a circle of colour that grows from the tapped view over the window.
 */
public class CircularAnimUtil {
    /**
     * Used in milliseconds for the reveal length and for both delays, so the new screen opens at
     * 400 ms and the cover goes at 800 ms.
     */
    private static final long DURATION = 400;

    public static void startActivity(final Activity activity, final Intent intent, View trigger, int colorRes) {
        // ViewAnimationUtils.createCircularReveal exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(intent);
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] loc = new int[2];
        trigger.getLocationInWindow(loc);
        // The trigger's centre in window coordinates, which are also decor-view coordinates
        // because the decor view fills the window.
        int cx = loc[0] + trigger.getWidth() / 2;
        int cy = loc[1] + trigger.getHeight() / 2;
        final ImageView cover = new ImageView(activity);
        cover.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        decor.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The distance from the centre to the farthest corner, so the finished circle covers the
        // whole window. On a 1080x1920 decor with a centre at (100, 300), it is hypot(980, 1620),
        // about 1893.
        float radius = (float) Math.hypot(Math.max(cx, decor.getWidth() - cx), Math.max(cy, decor.getHeight() - cy));
        // Starting at half the trigger's width makes the circle appear to grow out of the tapped
        // view.
        Animator anim = ViewAnimationUtils.createCircularReveal(cover, cx, cy, trigger.getWidth() / 2f, radius);
        anim.setDuration(DURATION);
        anim.start();
        // The screen opens when the circle has grown, on the clock rather than on the animator's end.
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
                // Fades replace the default transition so the new screen eases in over the
                // coloured cover.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                decor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The cover is removed only after the new screen is up, so the old screen
                        // is not shown uncovered during the switch.
                        decor.removeView(cover);
                    }
                }, DURATION);
            }
        }, DURATION);
    }
}
