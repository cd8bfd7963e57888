package com.zalderia.health.action;

import android.view.View;

/**
 * Click listener of the navigation bar's buttons.
 */
public interface MyOnClickListener extends View.OnClickListener {
    /**
     * Redeclared here, but adds nothing to View.OnClickListener's contract.
     */
    @Override
    void onClick(View v);
}
