package com.zalderia.health.standin;

import android.app.Application;

/**
 * Stand-in: starts and stops the stand-ins that the app talks to under Robolectric (the backend
 * server and the watch), for the run command and the tests.
 */
public final class StandIns {
    private StandIns() {
    }

    public static void start(Application app) {
    }

    public static void stop() {
    }
}
