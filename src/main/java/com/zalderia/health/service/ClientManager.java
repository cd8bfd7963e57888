package com.zalderia.health.service;

import com.zalderia.health.MyApplication;
import com.zalderia.health.tools.BleHandler;

/**
 * The requests waiting for the watch, and the system's cache of its services.
 */
public class ClientManager {
    private static final String TAG = "ClientManager";
    private static ClientManager client;

    /**
     * One shared instance, created on first use.
     */
    public static synchronized ClientManager getClient() {
        if (client == null) {
            client = new ClientManager();
        }
        return client;
    }

    /**
     * Drops the requests to the watch not yet answered; clearType 0 drops them all.
     */
    public void clearRequest(String mac, int clearType) {
        // The service may not be running. Then only BleHandler's pending requests are cleared.
        if (MyBleService.getInstance() != null) {
            MyBleService.getInstance().clearQueue();
        }
        BleHandler.getInstance(MyApplication.getInstance()).clearRequest();
    }

    public void refreshCache(String mac) {
        BleHandler.getInstance(MyApplication.getInstance()).refreshCache();
    }
}
