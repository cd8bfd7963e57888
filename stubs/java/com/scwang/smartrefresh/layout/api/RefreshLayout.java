package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.0.x (see SmartRefreshLayout): what the header creators and
 * refresh listeners are handed.
 */
public interface RefreshLayout {
    /** The header's background and text colours, as colour resource ids. */
    RefreshLayout setPrimaryColorsId(int... colorIds);

    RefreshLayout finishRefresh();
}
