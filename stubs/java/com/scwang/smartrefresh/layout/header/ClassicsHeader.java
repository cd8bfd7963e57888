package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for SmartRefreshLayout 1.0.x (see SmartRefreshLayout): a header that writes the state
 * of the pull, and under it when the last refresh finished. The texts are static so that an app
 * can put its own words in; the last-refresh text is a SimpleDateFormat pattern.
 */
public class ClassicsHeader extends TextView implements RefreshHeader {
    /**
     * English defaults here; the library's defaults are Chinese.
     */
    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refresh completed";
    public static String REFRESH_HEADER_LASTTIME = "'Last updated' M-d HH:mm";
    private Date mLastTime;

    /**
     * A plain text view here, without the library's arrow and progress icons.
     */
    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (60 * context.getResources().getDisplayMetrics().density));
        setTextColor(0xFF666666);
        onStateChanged(STATE_PULL_DOWN);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            setTextColor(colors[1]);
        }
    }

    @Override
    public void onStateChanged(int state) {
        String text = REFRESH_HEADER_PULLDOWN;
        if (state == STATE_RELEASE) {
            text = REFRESH_HEADER_RELEASE;
        } else if (state == STATE_REFRESHING) {
            text = REFRESH_HEADER_REFRESHING;
        } else if (state == STATE_FINISH) {
            text = REFRESH_HEADER_FINISH;
            mLastTime = new Date();
        }
        if (mLastTime != null) {
            text += "\n" + new SimpleDateFormat(REFRESH_HEADER_LASTTIME, Locale.getDefault()).format(mLastTime);
        }
        setText(text);
    }
}
