/*
 * Checks the kind of day that the cycle activity's schemes method gives each day of March 2024,
 * based on a period start date, a period length and a cycle length. Also checks that the month
 * view draws when it has no schemes.
 */
package com.zalderia.health.setting.female_physiological_cycle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The days of a month on the cycle calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class CycleCalendarTest {
    /**
     * Short aliases keep the 31-entry expected array readable.
     */
    private static final String P = PhysiologicalType.MENSTRUATION, F = PhysiologicalType.PREGNANCY,
            O = PhysiologicalType.OVULATION, S = PhysiologicalType.SECURITY;

    /**
     * The day of the month is arbitrary; a 31-entry result is expected for March.
     */
    private static Calendar march2024() {
        Calendar month = Calendar.getInstance();
        month.set(2024, Calendar.MARCH, 15);
        return month;
    }

    @Test
    public void periodFertileDaysAndOvulationFollowTheStartDay() {
        String[] days = FemalePhysiologicalCycleActivity.schemes("2024-03-01", 5, 28, march2024());

        // Start on the 1st with 5 period days and a 28-day cycle: days 1–5 are period, ovulation
        // is day 15, fertile days are 10–19 around it, and the next period starts on day 29.
        String[] expected = {P, P, P, P, P, S, S, S, S, F, F, F, F, F, O, F, F, F, F, S, S, S, S, S, S, S, S, S, P, P, P};
        assertEquals(String.join(",", expected), String.join(",", days));
    }

    @Test
    public void aStartAfterTheMonthCountsBackByWholeCycles() {
        // April 10 minus one 28-day cycle is March 13, so the period covers indices 12–15, and
        // ovulation falls 14 days before April 10, on March 27.
        String[] days = FemalePhysiologicalCycleActivity.schemes("2024-04-10", 4, 28, march2024());

        assertEquals(P, days[12]);
        assertEquals(P, days[15]);
        assertEquals(S, days[16]);
        assertEquals(O, days[26]);
    }

    @Test
    public void anUnreadableStartLeavesEveryDaySafe() {
        // An empty start cannot be parsed, and every day is expected back as safe instead of an
        // exception.
        String[] days = FemalePhysiologicalCycleActivity.schemes("", 5, 28, march2024());

        assertEquals(31, days.length);
        for (String day : days) {
            assertEquals(S, day);
        }
    }

    /**
     * This test has no assertion: it passes if measuring, laying out and drawing a month view with
     * no schemes does not throw.
     */
    @Test
    public void daysWithoutASchemeAreDrawnPlain() {
        PeriodMonthView month = new PeriodMonthView(RuntimeEnvironment.getApplication());
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        month.layout(0, 0, 700, 600);
        month.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)));
    }
}
