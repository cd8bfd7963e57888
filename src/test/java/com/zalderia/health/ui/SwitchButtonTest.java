package com.zalderia.health.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    @Test
    public void aTapTogglesAndTellsTheNewStateButSettingItDoesNot() {
        SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication());
        List<Boolean> told = new ArrayList<>();
        button.setOnChangeListener((sb, state) -> told.add(sb.ismSwitchOn() == state ? state : null));
        button.setmSwitchOn(true);
        assertTrue(told.isEmpty());
        button.performClick();
        button.performClick();
        assertEquals(Arrays.asList(false, true), told);
        assertTrue(button.ismSwitchOn());
    }
}
