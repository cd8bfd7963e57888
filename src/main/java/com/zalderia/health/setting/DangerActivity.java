/*
 * Sets the dangerous heart-rate alarm: an on/off switch and a threshold picker from 100 to 230 in
 * steps of 10. Both start from values stored through Tools.readDv and Tools.readDvo, and every
 * change calls saveDv, which stores a value and queues an alarm command on the BLE service. The
 * device reply arrives on EventBus as HeartRateAlarmData; onHeartRateAlarmData then shows success
 * or failure and, on success, stores the threshold and the switch state. The EventBus registration
 * in onCreate is paired with the unregister in onDestroy.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.event.HeartRateAlarmData;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;
import com.zalderia.health.write.ProtocolWriter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DangerActivity extends BaseActivity {
    SwitchButton wiperSwitch1;
    TextView con;
    /**
     * Current threshold; kept equal to the number shown in con, because saveDv reads the value
     * back from that text.
     */
    int danValue;
    boolean isOpen = false;
    /**
     * Service singleton that takes the encoded command packets through pushQueue.
     */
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
        setContentView(R.layout.activity_danger);
        myBleService = MyBleService.getInstance();
        // Registration comes before any command can be sent, so replies to saves made on this
        // screen reach onHeartRateAlarmData.
        EventBus.getDefault().register(this);

        con =(TextView)findViewById(R.id.con);

        changeTitle(getString(R.string.dangerous_hr_alarm));
        if(NetTools.isMecare()){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true,0.2f)
                    .navigationBarDarkIcon(true,0.2f)
                    .init();

        }else {
            Tools.setBarColor(this,findViewById(R.id.view));
        }
        showBack();

        danValue = Tools.readDv(_context);
        isOpen = Tools.readDvo(_context);
        con.setText(""+danValue);

        wiperSwitch1 = findViewById(R.id.wiperSwitch1);
        wiperSwitch1.setOnChangeListener(new OnChangeListener(){
            // Each toggle sends a command right away, using the threshold already chosen.
            public void onChange(SwitchButton sb, boolean state) {
                isOpen = state;
                saveDv();
            }});
        wiperSwitch1.setmSwitchOn(isOpen);


        LinearLayout drBtn = findViewById(R.id.drValueBtn);
        drBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Entry i holds 100 + 10*i, giving 14 entries from 100 to 230; onItemPicked relies
                // on this spacing.
                List<String> list = new ArrayList<>();
                list.add("100");
                list.add("110");
                list.add("120");
                list.add("130");
                list.add("140");
                list.add("150");
                list.add("160");
                list.add("170");
                list.add("180");
                list.add("190");
                list.add("200");
                list.add("210");
                list.add("220");
                list.add("230");

                SinglePicker picker = new SinglePicker<String>(DangerActivity.this, list);
                picker.setCanLoop(false);
                picker.setTopBackgroundColor(0xFFEEEEEE);
                picker.setTopHeight(50);
                picker.setTopLineColor(0xFF33B5E5);
                picker.setTopLineHeight(1);
                picker.setTitleText(getString(R.string.pls_select));
                picker.setTitleTextColor(0xFF999999);
                picker.setTitleTextSize(12);
                picker.setCancelTextColor(0xFF33B5E5);
                picker.setCancelTextSize(13);
                picker.setSubmitTextColor(0xFF33B5E5);
                picker.setSubmitTextSize(13);
                picker.setSelectedTextColor(0xFFEE0000);
                picker.setUnSelectedTextColor(0xFF999999);
                LineConfig config = new LineConfig();
                config.setColor(0xFFEE0000);//线颜色
                config.setAlpha(140);//线的透明度
                config.setRatio((float) (1.0 / 8.0));//线比率
                picker.setLineConfig(config);
                picker.setItemWidth(200);
                picker.setBackgroundColor(0xFFE1E1E1);
                // Maps the stored threshold back to a list position; for example, 150 becomes
                // (150-100)/10 = 5. This holds for multiples of 10 from 100 to 230.
                picker.setSelectedIndex((danValue-100)/10);
                picker.setOnItemPickListener(new OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        // Inverse of the mapping above: index 5 gives 5*10+100 = 150. The label
                        // text is rebuilt from this number rather than taken from item.
                        danValue = index*10+100;
                        con.setText(""+danValue);
                        saveDv();
                    }
                });
                picker.show();
            }
        });

    }

    /**
     * Stores a threshold and queues an alarm command whose first byte is 1 when the switch is on
     * and 0 when it is off. Even when off, danValue is still sent, while 0 is stored locally.
     */
    public void saveDv(){
        if(isOpen) {
            // Parses the text in con, so con must hold a plain integer; it is set only from
            // danValue.
            Tools.saveDv(Integer.parseInt(con.getText().toString()),_context);
            myBleService.pushQueue(ProtocolWriter.writeForHeartRateAlarm((byte)1, danValue));

        }else{
            Tools.saveDv(0,_context);
            myBleService.pushQueue(ProtocolWriter.writeForHeartRateAlarm((byte)0, danValue));
        }
    }

    @Subscribe
    public void onHeartRateAlarmData(HeartRateAlarmData heartRateAlarmData) {
        // A result of 0 is treated as success and any other value as failure.
        int  state=heartRateAlarmData.getResult();
        if(state==0){

            Tools.showAlert3(this,getString(R.string.save_success));
            // On success the stored threshold becomes danValue, replacing the 0 that saveDv stored
            // when the switch is off.
            Tools.saveDv(danValue,_context);
            Tools.saveDvo(isOpen,_context);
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
