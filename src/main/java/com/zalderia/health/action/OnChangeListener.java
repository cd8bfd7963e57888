package com.zalderia.health.action;

import com.zalderia.health.ui.SwitchButton;

/**
 * Told the new state when the user toggles a SwitchButton.
 */
public interface OnChangeListener {
    /**
     * sb names the button that changed, so one listener can serve several switches.
     */
    void onChange(SwitchButton sb, boolean state);
}
