package com.zalderia.health.standin;

import android.app.Application;
import android.provider.ContactsContract;

import com.zalderia.health.tools.NetTools;

import org.robolectric.Robolectric;

import java.io.IOException;

/**
 * Stand-in: starts and stops the stand-ins that the app talks to under Robolectric (the backend
 * server, the watch and the phone's address book), for the run command and the tests.
 */
public final class StandIns {
    private static Watch watch;

    private StandIns() {
    }

    public static void start(Application app) {
        try {
            System.setProperty(NetTools.SERVER, Backend.start(System.getProperty(NetTools.SERVER)));
        } catch (IOException e) {
            throw new IllegalStateException("the backend stand-in does not start", e);
        }
        watch = new Watch();
        watch.start();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    public static void stop() {
        Backend.stop();
        watch.stop();
    }

    /**
     * The watch stand-in that is running.
     */
    public static Watch watch() {
        return watch;
    }
}
