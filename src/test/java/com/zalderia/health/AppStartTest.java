package com.zalderia.health;

import android.content.Intent;
import android.view.View;

import com.zalderia.health.standin.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The app starts as the run command starts it, with its server: NetTools takes the server's
     * address when the app first uses it, for the rest of the run.
     */
    @Before
    public void setUp() {
        StandIns.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void appStartsAndTheLauncherShowsTheTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HealthApplication);
        assertSame(RuntimeEnvironment.getApplication(), HealthApplication.getInstance());
        // The application, HealthApplication's instance and MyApplication's instance must be one
        // object, or code reaching it through different getters would see different state.
        assertSame(HealthApplication.getInstance(), MyApplication.getInstance());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher entry must resolve to MainActivity; the rest of the test starts it with
        // this same intent.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        View dataPanel = activity.findViewById(R.id.tab_one);
        View settings = activity.findViewById(R.id.tab_thr);
        // The first tab is selected at start, and a click moves the selection, so exactly one tab
        // is selected at a time.
        assertTrue(dataPanel.isSelected());
        settings.performClick();
        assertTrue(settings.isSelected());
        assertTrue(!dataPanel.isSelected());
        // the data panel listens to the watch's events until it goes
        controller.pause().stop().destroy();
    }
}
