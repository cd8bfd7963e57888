/*
 * Callback receiving the index of the share choice that was clicked.
 */
package com.zalderia.health.action;

public interface OnMyShareClickListener {
    void onClick(int which);
}
