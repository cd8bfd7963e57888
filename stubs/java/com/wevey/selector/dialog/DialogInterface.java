package com.wevey.selector.dialog;

import android.view.View;

/**
 * Stand-in for the wevey selector dialogs (see MDAlertDialog): the listeners of their buttons.
 */
public interface DialogInterface {

    interface OnLeftAndRightClickListener<T> {
        void clickLeftButton(T dialog, View view);

        void clickRightButton(T dialog, View view);
    }
}
