/*
 * Lets the user pick one of three screen brightness levels and sends the choice to the connected
 * band over Bluetooth. The Save button reads the row the adapter marks as selected and queues a
 * brightness command on the shared BLE service. The band's answer comes back as a
 * BrightnessSettingData event on EventBus. On success that handler stores the level locally,
 * returns RESULT_OK and closes the screen. The activity is registered with EventBus from onCreate
 * until onDestroy, so replies are handled in that window, even while the screen is stopped.
 */
package com.zalderia.health.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.ScreenSelectAdapter;
import com.zalderia.health.event.BrightnessSettingData;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.write.ProtocolWriter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreenSelectActivity extends BaseActivity {
    ListView listview;
    ScreenSelectAdapter screenSelectAdapter;
    private MyBleService myBleService;
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_select);
        EventBus.getDefault().register(this);
        myBleService = MyBleService.getInstance();
        changeTitle(getString(R.string.screen_intensity));
        _context  = this;
        showBack();
        // When NetTools.isMecare() is true, the status and navigation bars get dark icons through
        // ImmersionBar; otherwise Tools.setBarColor colours the view with id view.
        if(NetTools.isMecare()){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        }else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap for which Tools.isFastClick() returns true is dropped, so only taps it
                // lets through reach unitsave().
                if (Tools.isFastClick()) {
                } else {
                    unitsave();
                }
            }
        });
        listview  = findViewById(R.id.listview);
        // Row order fixes the protocol value: low is index 0, middle is 1 and high is 2, and
        // unitsave() sends that index as the brightness byte.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.screen_intensity_low));
        list.add(getString(R.string.screen_intensity_middle));
        list.add(getString(R.string.screen_intensity_high));
        screenSelectAdapter = new ScreenSelectAdapter(_context, list);
        listview.setAdapter(screenSelectAdapter);
        listview.setOnItemClickListener(screenSelectAdapter);
    }

    public void unitsave() {
        // select1 is -1 when no row has been chosen, which only shows a toast. A value outside
        // -1..2 matches no case and sends nothing.
        int index = screenSelectAdapter.select1;
        Log.d("uuuu","" + index);
        switch (index) {
            case -1:
                Toast.makeText(ScreenSelectActivity.this, R.string._notset, Toast.LENGTH_LONG).show();
                break;
            case 0:
                myBleService.pushQueue(ProtocolWriter.writeForBrightnessSetting((byte) 0x00));
                break;
            case 1:
                myBleService.pushQueue(ProtocolWriter.writeForBrightnessSetting((byte) 0x01));
                break;
            case 2:
                myBleService.pushQueue(ProtocolWriter.writeForBrightnessSetting((byte) 0x02));
                break;
        }
    }

    @Subscribe
    public void onBrightnessSettingData(BrightnessSettingData event){
        // A result of 0 means the band accepted the level. The index stored under screenintensity
        // is read from the adapter at reply time, not recorded when the command was sent.
        if(event.getResult() == 0){
            Tools.showAlert3(this,getString(R.string.save_success));
            Tools.saveInt("screenintensity",screenSelectAdapter.select1,_context);
            setResult(Activity.RESULT_OK);
            finish();
        }else{
            Tools.showAlert3(this,getString(R.string.save_failed));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
