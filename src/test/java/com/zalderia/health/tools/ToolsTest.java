package com.zalderia.health.tools;

import android.content.Context;

import com.zalderia.health.model.HeartInfo;
import com.zalderia.health.model.Spo2Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unitsAreMetricUntilSavedAndKeptPerKind() {
        assertEquals(0, Tools.readUnit(1, context));
        Tools.saveUnit(1, 1, context);
        Tools.saveUnit(4, 1, context);
        assertEquals(1, Tools.readUnit(1, context));
        assertEquals(0, Tools.readUnit(2, context));
        assertEquals(1, Tools.readUnit(4, context));
        assertEquals(0, Tools.readUnit(5, context));
    }

    @Test
    public void duplicatesGoAndListsSortNewestFirst() {
        Spo2Info a = spo2(1000), b = spo2(2000), dup = spo2(1000);
        List<Spo2Info> list = Tools.removeRealTimeBloodOxygenDuplicate(new ArrayList<>(Arrays.asList(a, b, dup)));
        assertEquals(2, list.size());
        assertSame(a, list.get(0));
        assertSame(b, Tools.sortListBloodO2(list).get(0));

        HeartInfo h1 = new HeartInfo(), h2 = new HeartInfo();
        h1.rtime = 5;
        h2.rtime = 9;
        assertSame(h2, Tools.sortListRTHeart(Arrays.asList(h1, h2)).get(0));
    }

    private static Spo2Info spo2(long stime) {
        Spo2Info i = new Spo2Info();
        i.stime = stime;
        return i;
    }
}
