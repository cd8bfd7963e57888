/*
 * Shows unit choices for distance, weight, temperature and height, sends the chosen units to the
 * connected device, and stores them locally once the device reports success. The Save button
 * queues a unit-setting write built from the adapter's selections plus a 12/24-hour byte. The
 * reply arrives as a UnitSettingData event over EventBus, and its handler saves the selections and
 * closes the screen.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.UnitSelectAdapter;
import com.zalderia.health.event.UnitSettingData;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.write.ProtocolWriter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UnitSelectActivity extends BaseActivity {
    ListView listview;
    UnitSelectAdapter unitSelectAdapter;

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
        setContentView(R.layout.activity_unit_select);
        EventBus.getDefault().register(this);
        myBleService = MyBleService.getInstance();
        changeTitle(getString(R.string.unit_settings));
        _context=this;
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    //状态栏字体是深色，不写默认为亮色
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true,0.2f)
                    .init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        showBack();
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                BleHandler.getInstance(UnitSelectActivity.this);
                // Save goes ahead only while BleHandler.iscon is true, and not when
                // Tools.isFastClick() returns true; without a connection the user is asked to
                // connect the device.
                if(BleHandler.iscon){
                    if(!Tools.isFastClick()){
                        unitsave();
                    }
                }else{
                    Tools.showAlert3(UnitSelectActivity.this,getString(R.string.please_connect_the_device));
                }
            }
        });
        listview= findViewById(R.id.listview);
        // Unit labels in pairs, two options per category.
        List<String> list = new ArrayList<String>();
		list.add("Km");
		list.add("Mile");
		list.add("Kg");
		list.add("lb");
		list.add("\u00B0C");
		list.add("\u00B0F");
		list.add("cm");
		list.add("in");
        // The number after each colon equals the position in list of that category's first unit: 0
        // for Km, 2 for Kg, 4 for °C, 6 for cm.
        List<String> list1=new ArrayList<>();
        list1.add(getString(R.string.distance)+":0");
        list1.add(getString(R.string.weight)+":2");
        list1.add(getString(R.string.v2_history_temperature)+":4");
        list1.add(getString(R.string.height)+":6");
        unitSelectAdapter=new UnitSelectAdapter(_context,list,list1);
        listview.setAdapter(unitSelectAdapter);
        listview.setOnItemClickListener(unitSelectAdapter);
    }


    public void unitsave() {

        byte flag = 0;
        // The clock byte is 1 when the phone is not set to 24-hour time, otherwise 0.
        if(!DateFormat.is24HourFormat(UnitSelectActivity.this)){
            flag = 1;
        }

        // Only select1, select2 and select4 go to the device, in that order, followed by the clock
        // byte.
        myBleService.pushQueue(ProtocolWriter.writeForSettingUnit((byte)unitSelectAdapter.select1,(byte)unitSelectAdapter.select2,(byte)unitSelectAdapter.select4,flag));
    }

    @Subscribe
    public void onUnitSettingData(UnitSettingData result){
        switch (result.getResult()){
            case 0:
                Tools.showAlert3(UnitSelectActivity.this, getString(R.string.save_success));
                // Storage happens only on a result of 0; select5 is stored too although it is not
                // part of the write.
                Tools.saveUnit(1, unitSelectAdapter.select1, _context);
                Tools.saveUnit(2, unitSelectAdapter.select2, _context);
                Tools.saveUnit(4, unitSelectAdapter.select4, _context);
                Tools.saveUnit(5, unitSelectAdapter.select5, _context);
                // The screen closes only on success, so on failure the user can change the units
                // and press Save again.
                finish();
                break;
            default:
                Tools.showAlert3(UnitSelectActivity.this, getString(R.string.save_failed));
                break;
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        // Matches the EventBus registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
