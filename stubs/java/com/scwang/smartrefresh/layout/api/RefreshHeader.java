package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout 1.0.x (see SmartRefreshLayout): the view shown above the
 * content while it is pulled down, told each state of the pull.
 */
public interface RefreshHeader {
    int STATE_PULL_DOWN = 0;
    int STATE_RELEASE = 1;
    int STATE_REFRESHING = 2;
    int STATE_FINISH = 3;

    View getView();

    void setPrimaryColors(int... colors);

    void onStateChanged(int state);
}
