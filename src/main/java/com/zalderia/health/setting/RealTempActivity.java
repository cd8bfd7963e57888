/*
 * Runs a timed real-time body temperature session with a BLE device. It sends start and stop
 * monitoring commands through MyBleService and re-sends each one until the device acknowledges it.
 * Once started, it polls for a reading every second for total_time ticks while driving a round
 * progress bar and an mm:ss countdown. Device answers arrive through update, which SubObserver
 * delivers only between onStart and onStop, and they set is_syning, is_starting and the button
 * label. All timing and retries run as numbered messages on one Handler, and is_start_sent records
 * which command was sent last so an acknowledgement can be matched to it.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SimpleRoundProgress;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 实时体温测试
 */
public class RealTempActivity  extends BaseActivity implements Observer,View.OnClickListener{


    /**
     * Message codes: 0 is a one-second tick that polls a reading, 1 stops the session, 2 re-sends
     * the start command and 3 re-sends the stop command while no acknowledgement has cleared
     * is_syning.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==0){
                if(is_starting){
                    count++;
                    // Maps count onto a 0 to 600 scale; with total_time 600, tick 150 gives 150,
                    // so the bar is full exactly when count reaches total_time.
                    progress.setProgress((count * 600)/total_time);
                    tv_real_countdown_time.setText(TimeToString(total_time-count)+"");
                    // On the last tick the stop is only scheduled; is_starting stays true until
                    // update sees the stop acknowledged.
                    if(count>=total_time){
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(1,500);
                        btn.setText(getString(R.string.real_time_temp_test_start));
                        //停止
                    }else {
                        sendRealTempmMsg();
                        // Removing pending ticks before rescheduling keeps at most one tick
                        // queued, so the countdown cannot run at double speed.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0,1000);
                    }
                }
            }else if(msg.what==1){//停止监测
                sendStopMonitoringMsg();
                // The stop retry is not scheduled once the activity is destroyed, so the stop
                // queued by onDestroy is sent once.
                if(!isDestroyed())handler.sendEmptyMessageDelayed(3, 2000);
            }else if(msg.what==2){//开启监测
                if(is_syning){
                    // Retry trace: after the first send, the checks at one, two and three seconds
                    // see count_syning 0, 1 and 2 and each re-sends; the fourth check sees 3,
                    // gives up and clears is_syning so clicks work again.
                    if(count_syning==3){
                        is_syning =false;
                        count_syning =0;
                    }else{
                        handler.sendEmptyMessageDelayed(2, 1000); //在开启失败的情况下，每隔一秒继续开启
                        count_syning++;
                        sendStartMonitoringMsg();
                    }
                }
            }else if(msg.what==3){//关闭监测
                if(is_syning){
                    if(count_syning==3){
                        is_syning =false;
                        count_syning =0;
                    }else{
                        handler.sendEmptyMessageDelayed(3, 2000);
                        count_syning++;
                        sendStopMonitoringMsg();//在关闭失败的情况下，每隔两秒继续关闭
                    }
                }
            }
            return false;
        }
    });

    /**
     * Formats seconds as zero-padded mm:ss, e.g. 450 gives "07:30"; minutes are not capped, so
     * 6000 gives "100:00".
     */
    private String TimeToString(int sec){
        String str_m;
        if(sec/60<10){
            str_m = "0"+sec/60;
        }else {
            str_m = sec/60+"";
        }
        String str_s;
        if(sec%60<10){
            str_s = "0"+sec%60;
        }else {
            str_s = sec%60+"";
        }
        return str_m+":"+str_s;
    }

    @Override
    public void update(Observable o, Object arg) {
        Map map = (Map)arg;
        // Only key 1 carries a device frame; bytes 0 and 1 of that frame identify which command is
        // being answered.
        int key = Integer.parseInt(map.get("key").toString());
        final byte[] value;
        if(key== 1) {
            value = (byte[])map.get("");
            if(value==null)return;
            if(value[0]==0x03&&value[1]==0x18){
                is_syning = false;
                // Byte 4 of the monitoring answer is the status, with 0 meaning accepted;
                // is_start_sent then tells whether the accepted command was a start or a stop.
                if(value[4]==0x00){
                    count_syning =0;
                    if(!is_starting&&is_start_sent){
                        count = 0;
                        is_starting = true;
                        btn.setText(getString(R.string.real_time_temp_test_stop));
                        // Polling begins three seconds after the start is confirmed, with the tick
                        // count reset to zero.
                        handler.sendEmptyMessageDelayed(0,3000);

                    }else if(is_starting&&!is_start_sent){
                        is_starting = false;
                        btn.setText(getString(R.string.real_time_temp_test_start));
                        handler.removeMessages(0);
                    }
                }else{
                    //开启失败
                    Tools.showAlert3(this, getString(R.string.save_failed));
                }
            }else if(value[0]==0x02&&value[1]==0x0E){
                // Byte 4 holds the whole degrees and byte 5 is appended after a dot, so bytes 36
                // and 5 give "36.5".
                String temp = (value[4]&0xFF)+"."+(value[5]&0xFF);
                if(Tools.readUnit(4,this)==1){
                    //华氏度
                    BigDecimal b = new BigDecimal(Double.parseDouble(temp) * 1.8 + 32);
                    temp = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
                    tv_real_temp_unit.setText("");
                }else{
                    //摄氏度
                    tv_real_temp_unit.setText("");
                }
                tv_real_temp.setText(temp);
            }
        }
    }


    private MyBleService myBleService;

    private int count_syning;
    private boolean is_starting = false;

    private Button btn;

    /**
     * Ticks are about one second apart, so 600 makes a session of roughly ten minutes.
     */
    private int total_time = 600;//总次数
    private int count = 0;

    private TextView tv_real_countdown_time;
    private SimpleRoundProgress progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_temp);
        myBleService = MyBleService.getInstance();
        _context = this;
        showBack();

        changeTitle(getString(R.string.real_time_temp_test));
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        }else{
            Tools.setBarColor(this,findViewById(R.id.view));
        }
        initView();
        // The start command goes out as soon as the screen opens, and message 2 keeps re-sending
        // it until it is acknowledged.
        sendStartMonitoringMsg();
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /** 实时体温*/
    private TextView tv_real_temp,tv_real_temp_unit;

    private void initView(){

        tv_real_countdown_time = findViewById(R.id.tv_real_countdown_time);
        progress = findViewById(R.id.srp_stroke);

        btn = findViewById(R.id.btn_real_time_temp_test);
        btn.setOnClickListener(this);


        tv_real_temp = findViewById(R.id.tv_real_temp);
        tv_real_temp_unit = findViewById(R.id.tv_real_temp_unit);
    }

    /**
     * True from sending a start or stop command until the device answers it or the retries give
     * up; button clicks are ignored during that time.
     */
    private boolean is_syning = false;
    /** The command sent last was the start; an answer (also to a repeated command) confirms it */
    private boolean is_start_sent = false;

    /** 发送开启监测命令 */
    private void sendStartMonitoringMsg(){
        is_syning = true;
        is_start_sent = true;
        myBleService.pushQueue(Tools.makeSend(new byte[]{0x03, 0x18, 0x01}));
    }

    /** 发送关闭监测命令 */
    private void sendStopMonitoringMsg(){
        is_syning = true;
        is_start_sent = false;
        myBleService.pushQueue(Tools.makeSend(new byte[]{0x03, 0x18, 0x00}));
    }
    /** 发送获取实时体温命令 */
    private void sendRealTempmMsg(){
        myBleService.pushQueue(Tools.makeSend(new byte[]{0x02, 0x0E}));
    }

    @Override
    public void onClick(View v) {
        // Ignoring clicks while a command is unconfirmed stops a second start or stop from
        // overlapping the pending one.
        if(is_syning)return;
        if(v.getId()==R.id.btn_real_time_temp_test){
            if(is_starting){
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(1,500);
                //停止
            }else{
                sendStartMonitoringMsg();
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so device frames only reach this screen while it
        // is visible.
        SubObserver.getInstance().addObs(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        SubObserver.getInstance().delObs(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running session on exit; is_starting is cleared first so that a late tick does
        // nothing.
        if(is_starting){
            is_starting =false;
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(1,500);
        }
    }

}
