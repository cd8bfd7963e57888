package com.zalderia.health;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.zalderia.health.service.MPhoneStateListener;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.sport.RunFragment;

/**
 * The launcher: hosts the four tabs, data panel, sport, care and settings.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    private final Fragment[] fragments = new Fragment[4];
    private TextView[] tabs;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{findViewById(R.id.tab_one), findViewById(R.id.tab_two),
                findViewById(R.id.tab_care), findViewById(R.id.tab_thr)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        fragments[1] = new RunFragment();
        showTab(0);
        Intent service = new Intent(this, MyBleService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephony.listen(MPhoneStateListener.getInstance(getApplicationContext()), PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Shows the fragment of a tab and hides the others, so that each keeps its state.
     */
    public void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && fragments[i].isAdded()) {
                if (i == index) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.hide(fragments[i]);
                }
            } else if (fragments[i] != null && i == index) {
                transaction.add(R.id.main_content, fragments[i], "tab" + i);
            }
            tabs[i].setSelected(i == index);
        }
        transaction.commitAllowingStateLoss();
        current = index;
    }
}
