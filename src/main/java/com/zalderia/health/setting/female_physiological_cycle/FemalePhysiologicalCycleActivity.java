package com.zalderia.health.setting.female_physiological_cycle;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The month's calendar of the menstrual cycle that FemalePhysiologicalCycleSetActivity saved: the
 * period days, the fertile days with the ovulation day, the safe days. The right text opens the
 * settings again.
 */
public class FemalePhysiologicalCycleActivity extends BaseActivity {
    /**
     * Log tag for this screen.
     */
    private static final String TAG = "FemalePhysiologicalCycleActivity";
    private static final long DAY = 24 * 3600 * 1000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_female_physiological_cycle);
        changeTitle(getString(R.string.female_physiological_cycle_set_title));
        showBack();
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        showRightText(getString(R.string.settings), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FemalePhysiologicalCycleActivity.this, FemalePhysiologicalCycleSetActivity.class));
                // The calendar is worked out only in onCreate, so this screen closes rather than
                // return later showing the settings from before.
                finish();
            }
        });

        Calendar month = Calendar.getInstance();
        ((TextView) findViewById(R.id.tv_month)).setText(new SimpleDateFormat("yyyy-MM", Locale.US).format(month.getTime()));
        PeriodMonthView monthView = new PeriodMonthView(this);
        ((FrameLayout) findViewById(R.id.fl_month)).addView(monthView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With nothing saved, the cycle starts today, with 5 period days in a 28-day cycle.
        String start = Tools.readString("menstrual_date_value", this, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        monthView.setSchemes(schemes(start, Tools.readInt("menstrual_day_value", this, 5),
                Tools.readInt("menstrual_cycle_value", this, 28), month));
    }

    /**
     * The scheme of each day of the month: a cycle starts on the start day and every cycle days
     * before and after it; its first period days are the period, ovulation comes 14 days before
     * the next cycle, and the five days before it and the four after it are fertile.
     */
    static String[] schemes(String start, int period, int cycle, Calendar month) {
        // One entry per day of the month, index 0 being the 1st. A day that no rule matches stays
        // safe.
        String[] schemes = new String[month.getActualMaximum(Calendar.DAY_OF_MONTH)];
        Arrays.fill(schemes, PhysiologicalType.SECURITY);
        long startDay;
        try {
            startDay = dayNumber(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(start));
        } catch (ParseException e) {
            Log.d(TAG, "no start day: " + start);
            // A start that does not parse leaves the whole month safe.
            return schemes;
        }
        // A copy, so the caller's calendar is not moved.
        Calendar day = (Calendar) month.clone();
        for (int i = 0; i < schemes.length; i++) {
            day.set(Calendar.DAY_OF_MONTH, i + 1);
            // The second modulo keeps days before the start day in 0..cycle-1. Three days before,
            // with cycle 28, gives -3 % 28 = -3, then 25. cycle must be above zero.
            int inCycle = (int) (((dayNumber(day.getTime()) - startDay) % cycle + cycle) % cycle);
            // With cycle 28 and period 5: the period is days 0-4, fertile days are 9-18 and
            // ovulation is day 14. Where they overlap, the period wins.
            int ovulation = cycle - 14;
            if (inCycle < period) {
                schemes[i] = PhysiologicalType.MENSTRUATION;
            } else if (inCycle == ovulation) {
                schemes[i] = PhysiologicalType.OVULATION;
            } else if (inCycle >= ovulation - 5 && inCycle <= ovulation + 4) {
                schemes[i] = PhysiologicalType.PREGNANCY;
            } else {
                schemes[i] = PhysiologicalType.SECURITY;
            }
        }
        return schemes;
    }

    /**
     * Days since 1970 of a local date.
     */
    private static long dayNumber(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The zone and summer offsets move the instant to local time before dividing. A local
        // midnight east of UTC is still the previous day in UTC, but counts here as its own day.
        return (date.getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / DAY;
    }
}
