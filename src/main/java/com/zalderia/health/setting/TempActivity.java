/*
 * Lets the user set the body-temperature monitoring period, the monitoring and alarm switches and
 * the alarm limits, and sends each switch toggle or picker choice to the device through
 * MyBleService. The settings are stored only after the device acknowledges them. initView fills
 * the views from stored preferences, in °F or °C depending on Tools.readUnit(4, ...), and hooks
 * the switches and pickers to sendmonitoringMsg and sendAlarmMsg. Replies reach update through
 * SubObserver, which holds this activity only between onStart and onStop. A zero status in a reply
 * to command 32 or 31 triggers saveMsg. _context must be set in onCreate before initView, because
 * every preference read and write uses it.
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
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

/**
 * 体温报警
 */
public class TempActivity extends BaseActivity implements Observer, View.OnClickListener {
    /**
     * The shared service instance, fetched once in onCreate and used for every outgoing command.
     */
    private MyBleService myBleService;
    private SwitchButton switchButton_temp_monitoring;
    private SwitchButton switchButton_temp_alarm;
    private LinearLayout ly_temp_monitoring_time, ly_temp_alarm_down, ly_temp_alarm_up;
    private TextView tv_temp_monitoring_time, tv_temp_alarm_down, tv_temp_alarm_up;
    private LinearLayout ly_temp_alarm;
    private TextView tv_temp_alarm_down_unit, tv_temp_alarm_up_unit;

    @Override
    public void update(Observable observable, Object o) {
        // The observer payload is cast to a map. Only notifications whose "key" is 1 are handled,
        // and they carry a device reply under "smsg".
        Map<String, Object> map = (Map<String, Object>) o;
        int key = Integer.parseInt(map.get("key").toString());
        if (key == 1) {
            byte[] msg = (byte[]) map.get("smsg");
            // Bytes 0 and 1 name the command being answered: 1,32 matches sendmonitoringMsg and
            // 1,31 matches sendAlarmMsg. Byte 4 is the status, where zero means accepted.
            if (msg[0] == 1 && msg[1] == 32) {
                if (msg[4] == 0) {
                    // Because saving happens only here, a rejected or unanswered change stays on
                    // screen but is not stored. Reopening the screen shows the last accepted
                    // values.
                    saveMsg();
                    Tools.showAlert3(this, getString(R.string.save_success));
                } else {
                    Tools.showAlert3(this, getString(R.string.save_failed));
                }
            } else if (msg[0] == 1 && msg[1] == 31) {
                if (msg[4] == 0) {
                    saveMsg();
                    Tools.showAlert3(this, getString(R.string.save_success));
                } else {
                    Tools.showAlert3(this, getString(R.string.save_failed));
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The observer is added on start and removed on stop, so replies are handled only while
        // the screen is visible. An acknowledgement that arrives after onStop is not saved.
        SubObserver.getInstance().addObs(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        SubObserver.getInstance().delObs(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        myBleService = MyBleService.getInstance();
        _context = this;
        showBack();
        changeTitle(getString(R.string.temp_alarm));
        // The product check chooses between dark status and navigation bar icons and a plain bar
        // color applied through the view with id view.
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        initView();
    }


    private void initView() {
        ly_temp_alarm = findViewById(R.id.ly_temp_alarm);
        switchButton_temp_monitoring = findViewById(R.id.switchButton_temp_monitoring);
        switchButton_temp_alarm = findViewById(R.id.switchButton_temp_alarm);
        ly_temp_monitoring_time = findViewById(R.id.ly_temp_monitoring_time);
        ly_temp_alarm_down = findViewById(R.id.ly_temp_alarm_down);
        ly_temp_alarm_up = findViewById(R.id.ly_temp_alarm_up);
        tv_temp_monitoring_time = findViewById(R.id.tv_temp_monitoring_time);
        tv_temp_alarm_down = findViewById(R.id.tv_temp_alarm_down);
        tv_temp_alarm_up = findViewById(R.id.tv_temp_alarm_up);
        tv_temp_alarm_down_unit = findViewById(R.id.tv_temp_alarm_down_unit);
        tv_temp_alarm_up_unit = findViewById(R.id.tv_temp_alarm_up_unit);
        // Defaults when nothing is stored: a period of 10, and limits of 35 and 38 in °C or 95 and
        // 100 in °F.
        tv_temp_monitoring_time.setText(Tools.readString("tv_temp_monitoring_time", _context, "10"));
        // Unit 1 shows °F and reads the separate °F copies. The °C branch keeps the unit labels
        // from the layout.
        if (Tools.readUnit(4, _context) == 1) {
            tv_temp_alarm_up.setText(Tools.readString("tv_temp_alarm_up_f", _context, "100"));
            tv_temp_alarm_down.setText(Tools.readString("tv_temp_alarm_down_f", _context, "95"));
            tv_temp_alarm_up_unit.setText("°F");
            tv_temp_alarm_down_unit.setText("°F");
        } else {
            tv_temp_alarm_down.setText(Tools.readString("tv_temp_alarm_down", _context, "35"));
            tv_temp_alarm_up.setText(Tools.readString("tv_temp_alarm_up", _context, "38"));
        }
        // Switch states are restored before the listeners are attached, so restoring them sends no
        // command.
        switchButton_temp_monitoring.setmSwitchOn(Tools.readBoolean("switchButton_temp_monitoring", _context, true));
        switchButton_temp_alarm.setmSwitchOn(Tools.readBoolean("switchButton_temp_alarm", _context, true));
        // Every toggle sends the matching command at once.
        switchButton_temp_monitoring.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                sendmonitoringMsg();
            }
        });
        switchButton_temp_alarm.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                sendAlarmMsg();
            }
        });
        ly_temp_monitoring_time.setOnClickListener(this);
        ly_temp_alarm_up.setOnClickListener(this);
        ly_temp_alarm_down.setOnClickListener(this);

        // Products that do not show the temperature alarm hide the whole alarm section.
        if (!ProductUtil.isShowTempAlarm(this)) {
            ly_temp_alarm.setVisibility(View.GONE);
        }
    }

    /**
     * 保存数据
     */
    private void saveMsg() {
        //保存监测状态
        Tools.saveBoolean("switchButton_temp_monitoring", switchButton_temp_monitoring.ismSwitchOn(), _context);
        // Both switches and the period are written no matter which command was acknowledged,
        // because this method saves the whole screen.
        Tools.saveBoolean("switchButton_temp_alarm", switchButton_temp_alarm.ismSwitchOn(), _context);
        Tools.saveString("tv_temp_monitoring_time", tv_temp_monitoring_time.getText().toString(), _context);
        if (Tools.readUnit(4, _context) == 1) {
            // Both unit copies are written on every save. °F is rounded to whole °C: 100°F gives
            // 38°C, and 38°C gives 100.4, which is stored as 100°F.
            Tools.saveString("tv_temp_alarm_down", (((int) Math.round((Integer.parseInt(tv_temp_alarm_down.getText().toString()) - 32) / 1.8)) + ""), _context);
            Tools.saveString("tv_temp_alarm_up", (((int) Math.round((Integer.parseInt(tv_temp_alarm_up.getText().toString()) - 32) / 1.8)) + ""), _context);
            Tools.saveString("tv_temp_alarm_down_f", tv_temp_alarm_down.getText().toString(), _context);
            Tools.saveString("tv_temp_alarm_up_f", tv_temp_alarm_up.getText().toString(), _context);
        } else {
            Tools.saveString("tv_temp_alarm_down", tv_temp_alarm_down.getText().toString(), _context);
            Tools.saveString("tv_temp_alarm_up", tv_temp_alarm_up.getText().toString(), _context);
            // The °C-to-°F copies are truncated, not rounded: 35°C gives 95.0, stored as 95, and
            // 38°C gives 100.4, stored as 100. Negative values truncate toward zero, so -21°C
            // gives -5.8, stored as -5.
            Tools.saveString("tv_temp_alarm_down_f", ((int) ((Integer.parseInt(tv_temp_alarm_down.getText().toString()) * 1.8 + 32)) + ""), _context);
            Tools.saveString("tv_temp_alarm_up_f", ((int) ((Integer.parseInt(tv_temp_alarm_up.getText().toString())) * 1.8 + 32)) + "", _context);
        }
    }

    /**
     * 发送监测周期
     */
    private void sendmonitoringMsg() {
        // Byte 2 is inverted: it is 0 when monitoring is on and 1 when it is off. Byte 3 is the
        // period itself, 10 to 60 from the picker, which fits in a byte.
        byte[] msg = {1, 32, (byte) (1 ^ (switchButton_temp_monitoring.ismSwitchOn() ? 1 : 0)), (byte) Integer.parseInt(tv_temp_monitoring_time.getText().toString())};
        myBleService.pushQueue(Tools.makeSend(msg));
    }

    private void sendAlarmMsg() {
        byte[] msg = new byte[5];
        msg[0] = 1;
        msg[1] = 31;
        // This uses the same inverted flag as the monitoring command: 0 turns the alarm on.
        msg[2] = !switchButton_temp_alarm.ismSwitchOn() ? (byte) 1 : 0;
        // the device expects the upper limit in °C
        if (Tools.readUnit(4, _context) == 1) {
            // The conversion rounds to whole °C; for example, 100°F gives 37.78, which is sent
            // as 38.
            msg[3] = (byte) ((int) Math.round((Integer.parseInt(tv_temp_alarm_up.getText().toString()) - 32) / 1.8));
        } else {
            // In °C the picker offers 37 to 127, so the value fits a signed byte. msg[4] keeps its
            // initial zero.
            msg[3] = (byte) Integer.parseInt(tv_temp_alarm_up.getText().toString());
        }
        myBleService.pushQueue(Tools.makeSend(msg));
    }

    /**
     * Scratch state shared by the three picker cases in onClick; each case resets it before use.
     */
    private int min = 0, max = 0;
    private int curr_temp_alarm = 0;
    private List<Integer> alist = new ArrayList<>();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_temp_monitoring_time:
                // The period choices are 10, 20, up to 60. The index is value/10 - 1, so a stored
                // 30 selects index 2.
                alist.clear();
                curr_temp_alarm = Integer.parseInt(tv_temp_monitoring_time.getText().toString());
                min = 1;
                max = 6;
                for (int i = min; i <= max; i++) {
                    alist.add(i * 10);
                }
                SinglePicker onePicker1 = new SinglePicker<Integer>(this, alist);
                onePicker1.setCanLoop(false);
                onePicker1.setTopBackgroundColor(0xFFEEEEEE);
                onePicker1.setTopHeight(50);
                onePicker1.setTopLineColor(0xFF33B5E5);
                onePicker1.setTopLineHeight(1);
                onePicker1.setTitleText(getString(R.string.pls_select));
                onePicker1.setTitleTextColor(0xff999999);
                onePicker1.setTitleTextSize(12);
                onePicker1.setCancelTextColor(0xFF33B5E5);
                onePicker1.setCancelTextSize(13);
                onePicker1.setSubmitTextColor(0xFF33B5E5);
                onePicker1.setSubmitTextSize(13);
                onePicker1.setSelectedTextColor(0xFFEE0000);
                onePicker1.setUnSelectedTextColor(0xff999999);
                LineConfig config = new LineConfig();
                config.setColor(0xFFEE0000);
                config.setAlpha(140);
                config.setRatio(1F / 8F);
                onePicker1.setLineConfig(config);
                onePicker1.setItemWidth(200);
                onePicker1.setBackgroundColor(0xFFE1E1E1);
                onePicker1.setSelectedIndex((curr_temp_alarm / 10) - min);
                onePicker1.setOnItemPickListener(new OnItemPickListener<Integer>() {
                    @Override
                    public void onItemPicked(int index, Integer item) {
                        tv_temp_monitoring_time.setText(item + "");
                        sendmonitoringMsg();
                    }
                });
                onePicker1.show();
                break;
            case R.id.ly_temp_alarm_up:
                alist.clear();
                curr_temp_alarm = Integer.parseInt(tv_temp_alarm_up.getText().toString());
                // In °C the choices are 37 to 127, because max is exclusive. For °F both ends are
                // converted and truncated: 37 becomes 98.6, then 98, and 128 becomes 262.4, then
                // 262, giving 98 to 261.
                min = 37;
                max = 128;
                if (Tools.readUnit(4, _context) == 1) {
                    min = (int) (min * 1.8 + 32);
                    max = (int) (max * 1.8 + 32);
                }
                for (int i = min; i < max; i++) {
                    alist.add(i);
                }
                SinglePicker onePicker = new SinglePicker<Integer>(this, alist);
                onePicker.setCanLoop(false);
                onePicker.setTopBackgroundColor(0xFFEEEEEE);
                onePicker.setTopHeight(50);
                onePicker.setTopLineColor(0xFF33B5E5);
                onePicker.setTopLineHeight(1);
                onePicker.setTitleText(getString(R.string.pls_select));
                onePicker.setTitleTextColor(0xff999999);
                onePicker.setTitleTextSize(12);
                onePicker.setCancelTextColor(0xFF33B5E5);
                onePicker.setCancelTextSize(13);
                onePicker.setSubmitTextColor(0xFF33B5E5);
                onePicker.setSubmitTextSize(13);
                onePicker.setSelectedTextColor(0xFFEE0000);
                onePicker.setUnSelectedTextColor(0xff999999);
                LineConfig config1 = new LineConfig();
                config1.setColor(0xFFEE0000);
                config1.setAlpha(140);
                config1.setRatio(1F / 8F);
                onePicker.setLineConfig(config1);
                onePicker.setItemWidth(200);
                onePicker.setBackgroundColor(0xFFE1E1E1);
                // The list has no gaps, so the index is the value minus min. The default 38°C
                // selects index 1, and 100°F selects index 2.
                onePicker.setSelectedIndex((curr_temp_alarm) - min);
                onePicker.setOnItemPickListener(new OnItemPickListener<Integer>() {
                    @Override
                    public void onItemPicked(int index, Integer item) {
                        // Picking updates the text and sends the command at once. The value is
                        // stored only after the device acknowledges it in update.
                        tv_temp_alarm_up.setText(item + "");
                        sendAlarmMsg();
                    }
                });
                onePicker.show();
                break;
            case R.id.ly_temp_alarm_down:
                alist.clear();
                curr_temp_alarm = Integer.parseInt(tv_temp_alarm_down.getText().toString());
                // The lower-limit choices run from -127 to 36 °C. In °F, -127 becomes -196.6,
                // truncated toward zero to -196, and 37 becomes 98.6, then 98, giving -196 to 97.
                min = -127;
                max = 37;
                if (Tools.readUnit(4, _context) == 1) {
                    min = (int) (min * 1.8 + 32);
                    max = (int) (max * 1.8 + 32);
                }
                for (int i = min; i < max; i++) {
                    alist.add(i);
                }

                SinglePicker onePicker2 = new SinglePicker<Integer>(this, alist);
                onePicker2.setCanLoop(false);
                onePicker2.setTopBackgroundColor(0xFFEEEEEE);
                onePicker2.setTopHeight(50);
                onePicker2.setTopLineColor(0xFF33B5E5);
                onePicker2.setTopLineHeight(1);
                onePicker2.setTitleText(getString(R.string.pls_select));
                onePicker2.setTitleTextColor(0xff999999);
                onePicker2.setTitleTextSize(12);
                onePicker2.setCancelTextColor(0xFF33B5E5);
                onePicker2.setCancelTextSize(13);
                onePicker2.setSubmitTextColor(0xFF33B5E5);
                onePicker2.setSubmitTextSize(13);
                onePicker2.setSelectedTextColor(0xFFEE0000);
                onePicker2.setUnSelectedTextColor(0xff999999);
                LineConfig config2 = new LineConfig();
                config2.setColor(0xFFEE0000);
                config2.setAlpha(140);
                config2.setRatio(1F / 8F);
                onePicker2.setLineConfig(config2);
                onePicker2.setItemWidth(200);
                onePicker2.setBackgroundColor(0xFFE1E1E1);
                // The default 35°C gives index 162, and 95°F gives index 291.
                onePicker2.setSelectedIndex(curr_temp_alarm - min);
                onePicker2.setOnItemPickListener(new OnItemPickListener<Integer>() {
                    @Override
                    public void onItemPicked(int index, Integer item) {
                        tv_temp_alarm_down.setText(item + "");
                        // Sends the same alarm command as the upper-limit picker. The displayed
                        // lower limit is stored by saveMsg once the device acknowledges.
                        sendAlarmMsg();
                    }
                });
                onePicker2.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
