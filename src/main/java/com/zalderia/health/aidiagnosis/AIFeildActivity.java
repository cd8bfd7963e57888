package com.zalderia.health.aidiagnosis;

import android.os.Bundle;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.Tools;

/**
 * Shown when an ECG record could not be analysed (no clear beats in it).
 */
public class AIFeildActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_feild);
        changeTitle(getString(R.string.ai_analysis));
        showBack();
        // Must follow setContentView: R.id.view exists only once the layout is set.
        Tools.setBarColor(this, findViewById(R.id.view));
    }
}
