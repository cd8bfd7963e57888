package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.0.x (see SmartRefreshLayout): called when a refresh starts;
 * the app calls finishRefresh when it is done.
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
