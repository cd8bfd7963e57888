package com.baoyz.swipemenulistview;

/**
 * Stand-in for SwipeMenuListView (see SwipeMenuListView): fills the menu of a row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
