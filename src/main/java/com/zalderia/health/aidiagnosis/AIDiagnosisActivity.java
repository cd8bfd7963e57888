/*
 * Builds the AI result screen from intent extras, where an AIDataBean, when present, wins over the
 * separate extras for QRS type, atrial fibrillation and heart rate. It sets a rhythm label and an
 * AF label, then builds a block of label-value lines through line. Last, it draws the ECG trace in
 * a Cardiograph2View one density-scaled pixel wide per sample, or hides the trace area when no
 * samples are found.
 */
package com.zalderia.health.aidiagnosis;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jni.ecganaly.AIData;
import com.jni.ecganaly.AIDataBean;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.Cardiograph2View;

import java.util.ArrayList;
import java.util.List;

/**
 * The AI analysis of one ECG record. The own ECG screens pass the analysis as "data" (an
 * AIDataBean) with "timeStr", "heart" and "age"; the friend's record screen passes its parts
 * ("qrstype", "afflag") with "heart", "hrv", "bp", "age", "sex", the samples "lists" and the
 * friend's "phone". The trace is the samples given, else the record kept under timeStr.
 */
public class AIDiagnosisActivity extends BaseActivity {
    private static final String TAG = "AIDiagnosisActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_diagnosis);
        changeTitle(getString(R.string.ai_analysis));
        showBack();
        Tools.setBarColor(this, findViewById(R.id.view));

        AIDataBean data = (AIDataBean) getIntent().getSerializableExtra("data");
        // Without a bean, missing extras default to qrstype 0 and no atrial fibrillation.
        int qrstype = data != null ? data.qrstype : getIntent().getIntExtra("qrstype", 0);
        boolean af = data != null ? data.is_atrial_fibrillation : getIntent().getBooleanExtra("afflag", false);
        // A bean heart of 0 or less falls back to the "heart" extra, which may be null; a null
        // heart leaves its line out.
        String heart = data != null && data.heart > 0 ? String.valueOf(data.heart) : getIntent().getStringExtra("heart");
        String timeStr = getIntent().getStringExtra("timeStr");
        Log.d(TAG, "qrstype " + qrstype + " af " + af + " heart " + heart);

        // Only QRS_SLOW and QRS_FAST get their own text; any other qrstype shows as normal.
        int result = qrstype == AIData.QRS_SLOW ? R.string.ai_qrs_slow
                : qrstype == AIData.QRS_FAST ? R.string.ai_qrs_fast : R.string.ai_qrs_normal;
        ((TextView) findViewById(R.id.tv_result)).setText(result);
        ((TextView) findViewById(R.id.tv_af)).setText(af ? R.string.ai_af_yes : R.string.ai_af_no);

        StringBuilder values = new StringBuilder();
        line(values, getString(R.string.time), timeStr);
        // The phone line has an empty label, so it shows as the bare value.
        line(values, "", getIntent().getStringExtra("phone"));
        line(values, getString(R.string.heart), heart == null ? null : heart + " " + getString(R.string.new_bpm_unit));
        line(values, getString(R.string.hrv), getIntent().getStringExtra("hrv"));
        line(values, getString(R.string.blood_pressure), getIntent().getStringExtra("bp"));
        // Checked with hasExtra so a missing age or sex is left out instead of showing the default
        // 0, which for sex would read as male.
        if (getIntent().hasExtra("age")) {
            line(values, getString(R.string.age), String.valueOf(getIntent().getIntExtra("age", 0)));
        }
        if (getIntent().hasExtra("sex")) {
            line(values, getString(R.string.sex), getString(getIntent().getIntExtra("sex", 0) == 0 ? R.string.male : R.string.female));
        }
        ((TextView) findViewById(R.id.tv_values)).setText(values.toString().trim());

        List<Integer> samples = getIntent().getIntegerArrayListExtra("lists");
        // Samples passed in the intent win; the record stored under timeStr is read only when no
        // list was passed.
        if (samples == null && !TextUtils.isEmpty(timeStr)) {
            samples = Tools.readHrListMsg(timeStr, this);
        }
        if (samples != null && !samples.isEmpty()) {
            Cardiograph2View trace = new Cardiograph2View(this);
            // Given a copy, so the view does not share the list taken from the intent.
            trace.setDatas(new ArrayList<>(samples), false);
            // One density-independent pixel per sample: 1000 samples at density 2.0 give a width
            // of 2000 px.
            int w = (int) (samples.size() * getResources().getDisplayMetrics().density);
            ((RelativeLayout) findViewById(R.id.lay_trace)).addView(trace,
                    new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
            // make gets the same width after the view is added to the layout.
            trace.make(w);
        } else {
            // Null or empty samples hide the whole trace area.
            findViewById(R.id.lay_trace).setVisibility(View.GONE);
        }
    }

    /**
     * Appends "label: value" and a newline, or the bare value when the label is empty. Null,
     * empty, "-" and "--" values add no line, so placeholder readings are skipped; the caller
     * trims the last newline.
     */
    private static void line(StringBuilder values, String label, String value) {
        if (!TextUtils.isEmpty(value) && !"-".equals(value) && !"--".equals(value)) {
            values.append(label.isEmpty() ? "" : label + ": ").append(value).append('\n');
        }
    }
}
