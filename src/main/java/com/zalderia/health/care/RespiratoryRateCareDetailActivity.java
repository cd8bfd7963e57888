/*
 * Reuses OxygenCareDetailActivity's whole flow for respiratory rate. The constructor replaces the
 * settings before onCreate reads them. The three overrides swap in a breathing adapter, read each
 * item as FriendCareRateBean, and take breathPer as the value.
 */
package com.zalderia.health.care;

import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zalderia.health.R;
import com.zalderia.health.adapter.SpoBreathAdapter;
import com.zalderia.health.care.bean.FriendCareRateBean;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.tools.NetTools;

/**
 * A friend's respiratory rate of one day from the server (RESPIRATORYRATEDAYURL), shown as the
 * blood oxygen is.
 */
public class RespiratoryRateCareDetailActivity extends OxygenCareDetailActivity {

    public RespiratoryRateCareDetailActivity() {
        titleRes = R.string.Respiratory_rate;
        headRes = R.layout.head_respiratory_sec;
        tjType = 6;
        chartType = 3;
        // Readings from 6 to 50 inclusive are kept. The chart's top equals high, and the hourly
        // scale reaches at least 30.
        low = 6;
        high = 50;
        chartTop = 50;
        hourMax = 30;
        url = NetTools.RESPIRATORYRATEDAYURL;
        unit = "bpm";
    }

    @Override
    protected BaseAdapter newAdapter() {
        return new SpoBreathAdapter(_context, slist);
    }

    @Override
    protected Spo2Info info(JsonElement item) {
        Spo2Info info = new Spo2Info();
        // Filled into a Spo2Info so the parent's list and loops work unchanged.
        info.setFriendCareRateBean(new Gson().fromJson(item, FriendCareRateBean.class));
        return info;
    }

    @Override
    protected int value(Spo2Info info) {
        return info.breathPer;
    }
}
