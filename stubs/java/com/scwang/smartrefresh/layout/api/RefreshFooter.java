package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout 1.0.x (see SmartRefreshLayout): the view under the content for
 * loading more.
 */
public interface RefreshFooter {
    View getView();
}
