/*
 * Lets the user set a do-not-disturb start time, end time and on/off switch, pushes them to the
 * connected device through MyBleService, and saves them locally only after the device confirms.
 * Both the switch and the time picker go through sendMsg, which parses the two TextViews as H:MM
 * and queues one write. The confirmation can arrive as a raw reply through SubObserver (update) or
 * as a DonotDisturbeData event over EventBus, and both paths call saveMsg. The flag field carries
 * the switch state from the edit until saveMsg stores it, and tvStart/tvEnd hold the times that
 * are both sent and saved.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.event.DonotDisturbeData;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;
import com.zalderia.health.write.ProtocolWriter;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UndisturbedActivity extends BaseActivity implements Observer, View.OnClickListener{

    private TextView tvStart;
    private TextView tvEnd;
    private SwitchButton switchButton;
    /**
     * Switch state to persist, 1 for on and 0 for off; the listeners set it, and it is read only
     * when saveMsg runs on a confirmation.
     */
    private int flag = 0;

    private MyBleService myBleService;


    @Override
    protected void onStart() {
        super.onStart();
        // Observer registration follows visibility, so raw replies that arrive while the screen is
        // stopped are missed here; the EventBus subscription lasts from onCreate to onDestroy.
        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SubObserver.getInstance().delObs(this);
    }

    @Override
    public void update(Observable observable, Object arg) {
        Map<String,Object > map = (Map<String, Object>) arg;

        // Every notification must carry "key", otherwise toString throws.
        int type = Integer.parseInt(map.get("key").toString());
        if(type == 1){
            byte[] value = (byte[])map.get("smsg");
            Log.d("yyyyyyy",Tools.logbyte(value));
            // Only a reply starting with bytes 0x01 and 0x0F is handled, and it must hold at least
            // five bytes; byte 4 is the status, where 0 saves and any other value reports failure.
            if(value[0] == 0x01 && value[1] == 0x0F){
                switch (value[4]){
                    case 0x00:
                        saveMsg();
                        Tools.showAlert3(UndisturbedActivity.this, getString(R.string.save_success));
                        break;
                    default:
                        Tools.showAlert3(UndisturbedActivity.this, getString(R.string.save_failed));
                        break;
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_undisturbed);
        EventBus.getDefault().register(this);
        myBleService = MyBleService.getInstance();
        _context=this;
        showBack();
        changeTitle(getString(R.string.undisturbed));
        initView();
    }
    private void initView() {
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    //状态栏字体是深色，不写默认为亮色
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true,0.2f)
                    .init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        tvStart = findViewById(R.id.tv_undisturbed_start);
        tvEnd = findViewById(R.id.tv_undisturbed_end);
        // Stored times seed the labels, with 22:00 and 07:00 when nothing is saved; sendMsg and
        // the picker parse these labels later, so they must stay in H:MM form.
        tvStart.setText(Tools.readString("undisturbed_start",_context,"22:00"));
        tvEnd.setText(Tools.readString("undisturbed_end",_context,"07:00"));
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        switchButton = findViewById(R.id.switchButton);
        if (Tools.readInt("undisturbed_switch", _context, 0) == 1) {
            switchButton.setmSwitchOn(true);
        } else {
            switchButton.setmSwitchOn(false);
        }
        switchButton.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean checkState) {
                // The write is queued before flag changes; saveMsg reads flag only when the
                // confirmation is handled.
                sendMsg(checkState);
                if (checkState) {
                    flag = 1;
                } else {
                    flag = 0;
                }
            }
        });
    }
    private void showTimePicker(final TextView tv,String time) {
        String[] split = time.split(":");
        TimePicker picker = new TimePicker(this);
        picker.setLabel(getString(R.string.date_hour_unit),getString(R.string.date_min_unit));
        picker.setTitleText(getString(R.string.pls_select));
        picker.setCancelText(getString(R.string.cancel));
        picker.setSubmitText(getString(R.string.ok));
        picker.setContentPadding(15, 0);
        // Preselects the current label, e.g. "22:00" gives hour 22 and minute 0; a label without a
        // colon throws here.
        picker.setSelectedItem(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                // Picking either time also turns the feature on: the switch is forced on, and an
                // enabling write is sent that already carries the new label.
                tv.setText(hour+":"+minute);
                flag = 1;
                switchButton.setmSwitchOn(true);
                sendMsg(true);
            }
        });
        picker.show();
    }

    /**
     * Writes flag and both labels under the keys initView reads, so the next visit shows the
     * confirmed values.
     */
    private void saveMsg() {
        Tools.saveInt("undisturbed_switch",flag,_context);
        Tools.saveString("undisturbed_start", tvStart.getText().toString().trim(),_context);
        Tools.saveString("undisturbed_end", tvEnd.getText().toString().trim(),_context);
    }


    /**
     * The parameter shadows the field flag, which is left untouched here. Example: "22:00" and
     * "07:00" give sh 22, sm 0, eh 7, em 0, each cast to a byte, after a leading 0x01 to enable or
     * 0x00 to disable.
     */
    private void sendMsg(boolean flag){
        String[] split1 = tvStart.getText().toString().trim().split(":");
        int sh = Integer.valueOf(split1[0]);
        int sm =  Integer.valueOf(split1[1]);

        String[] split2 = tvEnd.getText().toString().trim().split(":");
        int eh = Integer.valueOf(split2[0]);
        int em =  Integer.valueOf(split2[1]);

        if(flag){
            myBleService.pushQueue(ProtocolWriter.writeForDonotDisturbe((byte)0x01,(byte)sh,(byte)sm,(byte)eh,(byte)em));
        }else{
            myBleService.pushQueue(ProtocolWriter.writeForDonotDisturbe((byte)0x00,(byte)sh,(byte)sm,(byte)eh,(byte)em));
        }

    }

    @Subscribe
    public void onDonotDisturbe(DonotDisturbeData result){
        // A result of 0 saves and reports success; any other value reports failure and saves
        // nothing.
        switch (result.getResult()){
            case 0:
                saveMsg();
                Tools.showAlert3(UndisturbedActivity.this, getString(R.string.save_success));
                break;
            default:
                Tools.showAlert3(UndisturbedActivity.this, getString(R.string.save_failed));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_undisturbed_start:
                showTimePicker(tvStart,tvStart.getText().toString().trim());
                break;
            case R.id.tv_undisturbed_end:
                showTimePicker(tvEnd,tvEnd.getText().toString().trim());
                break;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
