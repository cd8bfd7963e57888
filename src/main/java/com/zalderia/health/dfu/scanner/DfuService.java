package com.zalderia.health.dfu.scanner;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The app's DFU service: the Nordic DFU service, whose notification opens NotificationActivity.
 */
public class DfuService extends DfuBaseService {

    /**
     * Tapping the DFU progress notification opens NotificationActivity; change the target here.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
