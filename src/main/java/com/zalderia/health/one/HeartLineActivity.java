/*
 * Runs a timed ECG test screen that takes packets from a Bluetooth observer, decodes them into
 * signed samples, smooths them and draws them on a scrolling CardiographView. Pressing start shows
 * an instruction overlay, and its go button resets the analysis state; when the link is up,
 * startTest clears the buffers and makeStart sends the start command and launches a thread that
 * posts draw messages to a main-looper Handler. The first stored sample starts a one-second timer
 * thread that drives upTime, which advances the progress bar, detects stalls and stops and saves
 * at 60 seconds. saveData writes a local row and then calls aicheck, which uploads the data and
 * opens a result screen one second later. Most buffers and counters are static, so they are shared
 * through getInstance and outlive a single instance.
 */
package com.zalderia.health.one;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.jni.ecganaly.AIData;
import com.jni.ecganaly.AIDataBean;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.MyApplication;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.aidiagnosis.AIDiagnosisActivity;
import com.zalderia.health.aidiagnosis.AIDiagnosisResultBean;
import com.zalderia.health.aidiagnosis.AIFeildActivity;
import com.zalderia.health.aidiagnosis.ECGRealDataBean;
import com.zalderia.health.bean.HeartInfos;
import com.zalderia.health.event.ECGData;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UserUdid;
import com.zalderia.health.ui.CardiographView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers with SubObserver in onStart and unregisters in onDestroy, receiving each Bluetooth
 * notification as a Map in update.
 */
public class HeartLineActivity extends BaseActivity implements Observer {

    /**
     * Assigned in onCreate, so getInstance returns the most recently created screen to static
     * callers.
     */
    private static HeartLineActivity heartLineActivity;

    public static HeartLineActivity getInstance() {
        return heartLineActivity;
    }

    ImageView bcionBtn, beginBtn;
    TextView xylal, xllal, beginGo, tv_hrv;
    NumberProgressBar jdlal;
    RelativeLayout notview;

    static List<HeartInfos> heartList = new ArrayList<>();
    /**
     * Filled in perGcdMsg with each decoded 24-bit value before scaling, then serialized with Gson
     * in aicheck for local saving and upload.
     */
    static List<Integer> nativeList = new ArrayList<>(); //原始数据
    static List<Integer> testlist = new ArrayList<>();

    /**
     * Hysteresis flag set by the pacing thread when plist holds more than WidthDots+23 points and
     * cleared below WidthDots+3, so drawing speeds up to catch a backlog and slows only once it
     * has drained.
     */
    static boolean IsSpeeded = false;
    /**
     * Together with pre_predata, holds the two previous values that perGcdMsg uses for its
     * three-point average.
     */
    static float predata; //添加上一个点的值

    static CardiographView cardiographView;

    /**
     * Smoothed, clamped display points, one kept for every three incoming samples; the first
     * 250+dangerDataSize entries are forced to zero. Its size is also the test length that upTime
     * and aicheck check.
     */
    static List<Integer> blist = new ArrayList<>();
    /**
     * Copied from bytes 4 and 5 of the 0x06 0x03 packet, the same two values shown in xylal as
     * "x/y".
     */
    int maxb = 0, minb = 0;

    private TextView tv_calibration;

    /**
     * Read cursor into blist for drawing; message 4 advances it by one, and startTest and
     * stopHeart reset it to 0.
     */
    static int index;
    private static int diastolicPressure;
    private static int systolicPressure;

    /**
     * Bound to the main looper, so the BLE sends, view redraws and dialog work requested by the
     * background threads all run on the UI thread; msg.what selects the action.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) { //开始
                sendMsgStart();
            } else if (msg.what == 2) {//查询结果
                sendMsgQuery();
            } else if (msg.what == 3) { //开启
                sendMsgOpen();
            } else if (msg.what == 4) { //计时
                // Draws one point per message, only while unread points remain in blist. On this
                // path plist never grows past WidthDots+1: at that size the oldest point is
                // removed before the new one is added.
                if (index < blist.size()) {
                    if (cardiographView.plist.size() > cardiographView.WidthDots) {
                        cardiographView.plist.remove(0);
                    }
                    Integer b = blist.get(index);
                    cardiographView.plist.add(b);
                    index++;
                    cardiographView.invalidate();
                    LastUpdataCnt = blist.size();
                }
            } else if (msg.what == 5) {
                // Sent only once, from the first vitals packet, and only when both stored
                // pressures are nonzero.
                sendBloodCalibration(systolicPressure, diastolicPressure);
            } else if (msg.what == 10010) {
                // Message 10010 is posted one second after aicheck starts its uploads; it closes
                // the progress dialog and then chooses the result screen.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                goAIDiagnosisActivity();
            } else if (msg.what == 21) {
                // Posted by hrv_evt_handle; the value is capped at 150, a zero shows "-", and a
                // device-supplied value in tv_hrv is left untouched.
                hrvValue = (Float) msg.obj; //获取hrv
                if (hrvValue != 0) {
                    if (hrvValue > 150) {
                        hrvValue = 150;
                    }
                    if (!hrv_is_from_device) {
                        tv_hrv.setText(String.format("", hrvValue));
                    }
                } else {
                    tv_hrv.setText("-");
                }
            } else if (msg.what == 22) { //声音
                // Plays only during a test and after blist has passed the 250 zero points at its
                // start.
                if (isStarted && mediaPlayer != null && blist.size() > 250) {
                    mediaPlayer.start(); // no need to call prepare(); create() does that for you
                }
            } else if (msg.what == 145653) { //释放屏幕唤醒锁
                try {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    int heartRate;
    private String heart;
    private String hrv;

    @Override
    public void update(Observable o, Object arg) {
        {
            int type;
            Map<String, Object> map = (Map<String, Object>) arg;
            // The "charIndex" value is parsed only to check that it is numeric; a non-numeric
            // value throws here and the packet is dropped.
            type = Integer.parseInt(map.get("key").toString());
            Integer.parseInt(map.get("charIndex").toString());
            if (type == 1) {
                byte[] data = (byte[]) map.get("");


                // Dispatches on the first two payload bytes: 0x06 0x05 carries samples, 0x06 0x03
                // carries vitals, 0x03 0x09 triggers message 3, and 0x03 0x02 with byte 4 equal to
                // 2 triggers the query message. The vitals branch reads up to index 6, so such
                // packets must have at least 7 bytes.
                if (data[0] == 0x06 && data[1] == 0x05) {
                    perGcdMsg(data);
                } else if (data[0] == 0x06 && data[1] == 0x03) {
                    if (isStarted) {
                        int x, y;
                        x = data[4] & 0xff;
                        y = data[5] & 0xff;
                        String str = x + "/" + y;
                        xylal.setText(str);

                        int heart = data[6] & 0xff;
                        xllal.setText(heart + "");
                        // A device HRV is accepted only from packets of 10 or more bytes with byte
                        // 7 in 1..150; once accepted, hrv_is_from_device stops the computed HRV
                        // from overwriting it for the rest of the test.
                        if (data.length >= 10 && (data[7] & 0xff) > 0 && (data[7] & 0xff) <= 150) { //判断范围
                            tv_hrv.setText((data[7] & 0xff) + "");
                            hrv_is_from_device = true;
                        }
                        this.heartRate = heart;
                        this.maxb = x;
                        this.minb = y;

                        // isFirstSendBlood is never reset in startTest, so calibration is sent at
                        // most once per screen instance, not once per test.
                        if (isFirstSendBlood) {
                            isFirstSendBlood = false;
                            if (systolicPressure != 0 && diastolicPressure != 0) {
                                handler.sendEmptyMessage(5);
                            }
                        }


                    }
                } else if (data[0] == 0x03 && data[1] == 0x09) {
                    handler.sendEmptyMessage(3);
                } else if (data[0] == 0x03 && data[1] == 0x02 && data[4] == 2) {
                    handler.sendEmptyMessage(2);
                } else if (data[0] == 0x03) {
                    switch (data[1]) {
                        case 3:
                            break;
                    }
                }
            }

        }
    }

    /**
     * Set by a valid device HRV in update and cleared by startTest; while it is true, both
     * perGcdMsg and message 21 leave tv_hrv alone.
     */
    private boolean hrv_is_from_device = false;

    /**
     * Decodes a sample packet whose little-endian length in bytes 2-3 must equal the whole array
     * length and leave a multiple of 3 after the 6-byte overhead; other packets are ignored.
     * Example: an 18-byte packet with length 18 gives length2 12, so 4 samples are read at offsets
     * 4, 7, 10 and 13.
     */
    public void perGcdMsg(byte[] data) {
        int length1 = (data[2] & 0xFF) + ((data[3] & 0xFF) << 8);
        int length2 = length1 - 6;

        if (length2 == (data.length - 6) && length2 % 3 == 0) {
            int siz = length2 / 3;
            int index = 4;
            for (int i = 0; i < siz; i++) {
                // Assembles a 24-bit little-endian value and sign-extends it when bit 23 is set;
                // for example, bytes 0xFE 0xFF 0xFF give 0xFFFFFE, which becomes -2.
                int gcd = (data[index] & 0xFF) + ((data[index + 1] & 0xFF) << 8) + ((data[index + 2] & 0xFF) << 16);
                if ((data[index + 2] & 0x80) != 0) {
                    gcd = gcd | 0xff000000; //负数
                }
                // Both the raw list and the AI analyser receive the unscaled value, before
                // makeHeartVal and the division below.
                nativeList.add(gcd);

                //AI算法添加数据
                AIData.getInstance().parsonAIData(gcd);

                // After makeHeartVal the value is divided by 40 with integer division, which
                // truncates toward zero.
                gcd = HealthApplication.getInstance().makeHeartVal(gcd);
                gcd /= 40;
                // Converts the interval to beats per minute, for example 60000/800 = 75 when the
                // interval is in milliseconds; the zero check prevents division by zero before an
                // interval exists.
                int rri = (int) HealthApplication.getInstance().getRri();
                if (rri != 0) {
                    rrIntervals.add(60000 / rri);
                }

                if (!hrv_is_from_device) {
                    float hrv = HealthApplication.getInstance().getHrv();
                    if (hrv != 0) {
                        if (hrv > 150) {
                            hrv = 150;
                        }
                        tv_hrv.setText(String.format("", hrv));
                    }
                }

                System.out.println("chong-----ecgData==" + gcd);

                index += 3;
                // Keeps every third sample and averages it with the two previous values, which are
                // floats, before casting. Example: previous values 30 and 60 with a current value
                // of 90 give (90+60+30)/3 = 60, and the result is then clamped to ±1000.
                if (ecg_dataCnt % 3 == 0) {
                    gcd = (int) ((gcd + pre_predata + predata) / 3);
                    if (gcd > 1000) gcd = 1000;
                    if (gcd < -1000) gcd = -1000;

                    // The first stored point starts the one-second timer, so the clock only begins
                    // once data arrives; startTest empties blist, so each test starts one timer.
                    if (blist.size() == 0) {
                        startTimer();
                    }
                    System.out.println("chong-----ecgData2==" + gcd);
                    // Stores zeros for the first 250 points and, after a stall, for 250 more.
                    // Example: a stall detected at size 1000 sets dangerDataSize to 1000, so
                    // points are zero until blist reaches 1250.
                    if (blist.size() < 250 + dangerDataSize) {
                        blist.add(0);
                    } else {
                        blist.add(gcd);
                    }

                }
                // The history shifts after every sample, including skipped ones; on kept samples
                // predata becomes the averaged, clamped value rather than the scaled input.
                pre_predata = predata; //补值
                predata = gcd;
                ecg_dataCnt++;
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, while onDestroy removes the observer once.
        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: stops listening, sends the close command if a test is running,
        // releases the player and releases the wake lock if it is held.
        super.onDestroy();
        SubObserver.getInstance().delObs(this);
        if (isStarted) {
            stopHeart();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing isStarted ends the timer and pacing loops after their current sleep; closeAction
     * tells the device to stop sending.
     */
    public void stopHeart() {
        HealthApplication.isStartECG = false;
        isStarted = false;
        index = 0;
        LastUpdataCnt = 0;
        closeAction();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Read by both background loops as their exit condition and by several handler branches as a
     * guard.
     */
    boolean isStarted = false;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onResume() {
        // Cancels any pending delayed release and reacquires the full wake lock; powerManager must
        // already be set, which onCreate does.
        super.onResume();
        try {
            handler.removeMessages(145653);
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK, "My Lock");
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(145653);
        // Delays the wake-lock release by ten seconds instead of releasing at once, so a short
        // pause keeps the screen on.
        handler.sendEmptyMessageDelayed(145653, 10 * 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_line);
        heartLineActivity = this;
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "My Lock");

        DBHelper.getInstance(this);
        changeTitle(getString(R.string.ecg_detection));
        showBack();
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f) //原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，如果当前设备不支持状态栏字体变色，会使当前状态栏加上透明度，否则不执行透明度
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }


        showRightImage(R.drawable.ico_history, new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, HeartListActivity.class);
                startActivity(intent);
            }
        });

        xylal = findViewById(R.id.tv_blood);
        xllal = findViewById(R.id.tv_heart);
        jdlal = findViewById(R.id.numberbar);
        tv_hrv = findViewById(R.id.tv_hrv);
        beginGo = findViewById(R.id.beginGo);

        // The stored "ecg_electrode" setting picks the gesture picture: 1 selects pic_01, and
        // anything else, including the default 0, selects pic_02.
        if (Tools.readInt("ecg_electrode", this, 0) == 1) {
            ((ImageView) findViewById(R.id.img_gesture)).setImageResource(R.drawable.pic_01);
        } else {
            ((ImageView) findViewById(R.id.img_gesture)).setImageResource(R.drawable.pic_02);
        }

        notview = findViewById(R.id.notview);
        notview.setVisibility(View.GONE);

        cardiographView = findViewById(R.id.cardiographView);

        bcionBtn = findViewById(R.id.bcionBtn);
        beginBtn = findViewById(R.id.beginBtn);

        // When idle, shows the instruction overlay whose go button starts the test. During a test
        // of 30 seconds or more it goes through backAction's stop-and-save confirmation; a shorter
        // test is stopped without saving and the too-short reminder is shown.
        beginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isStarted) {
                    notview.setVisibility(View.VISIBLE);
                } else {
                    HealthApplication.isStartECG = false;
                    if (makeTime >= 30) {
                        backAction();
                    } else {
                        isStarted = false;
                        stopHeart();
                        bcionBtn.setImageResource(R.mipmap.hrtesticon5);
                        popupWindow();
                    }
                }
            }
        });
        // Resets the AI and heart algorithms and the displays every time, but starts the test only
        // when BleHandler reports a connection; a new MediaPlayer is created for each start.
        beginGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notview.setVisibility(View.GONE);
                AIData.getInstance().initAIData();
                HealthApplication.getInstance().initHeart(250, false);
                xllal.setText("--");
                xylal.setText("--/--");
                tv_hrv.setText("--");
                BleHandler.getInstance(HeartLineActivity.this);
                if (BleHandler.iscon) {
                    HealthApplication.isStartECG = true;
                    mediaPlayer = MediaPlayer.create(HeartLineActivity.this, R.raw.vidio);
                    startTest();
                } else {
                    Tools.showAlert3(HeartLineActivity.this, getString(R.string.please_connect_the_device));
                }
            }
        });
        xylal.setText("--/--");
        xllal.setText("--");
        tv_hrv.setText("--");
    }

    /**
     * Elapsed test seconds, incremented once per upTime tick; compared with 30 by the stop button
     * and with 60 for the automatic end.
     */
    int makeTime = 0;

    /**
     * isStarted must be true before makeStart, or the pacing loop exits at once; clearing blist
     * means the first new sample starts a fresh timer through perGcdMsg.
     */
    public void startTest() {
        dangerDataSize = 0;
        rrIntervals.clear();
        isStarted = true;
        bcionBtn.setImageResource(R.mipmap.hrtesticon6);
        makeTime = 0;
        index = 0;
        heartRate = 0;
        hrv_is_from_device = false;

        LastUpdataCnt = 0;
        blist.clear();
        nativeList.clear();
        ecg_dataCnt = 0;
        testlist.clear();
        cardiographView.initList();
        cardiographView.invalidate();
        jdlal.setProgress(0);
        makeStart();
    }

    /**
     * Sleeps first and then posts upTime to the UI thread, so the first tick comes about one
     * second after the first sample; after a stop, one last tick can still run upTime, which
     * returns after its stall check.
     */
    public void startTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isStarted) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.getStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upTime();
                        }
                    });
                }
            }
        }).start();
    }
    private int dataSize = 0;
    private int dangerDataSize = 0;
    public void upTime() {
        // 一秒内没有新数据时，重新初始化并显示提示
        if (dataSize == blist.size()) {
            // A tick that finds blist no larger than at the previous tick counts as a stall: it
            // reinitialises the heart algorithm, shows lay_danger and records the size so the next
            // 250 points are zeroed.
            dangerDataSize = blist.size();
            HealthApplication.getInstance().initHeart(250, false);
            findViewById(R.id.lay_danger).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_danger).setVisibility(View.GONE);
        }
        dataSize = blist.size();
        if (!isStarted) {
            return;
        }
        makeTime++;
        // Progress is a percentage of 60 seconds, for example 15 s gives (int)(15/60f*100) = 25;
        // at 60 s the test stops and saves without a prompt.
        int bv = (int) (makeTime / 60f * 100);
        jdlal.setProgress(bv);
        if (makeTime >= 60) {
            isStarted = false;
            stopHeart();
            bcionBtn.setImageResource(R.mipmap.hrtesticon5);
            saveData();
        }
    }

    private Date currentTime;
    private String dateString;

    /**
     * Always writes the local row first; it calls aicheck only when the network is available, the
     * link is up and a device object exists, and otherwise shows an alert.
     */
    private void saveData() {
        // 获取当前时间
        currentTime = new Date();
        // 时间格式化
        dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime);

        // Uses the pressure text as displayed, which is still "--/--" if no vitals packet arrived,
        // and falls back to "-/-" only when the text is empty.
        String xy = "-/-";
        if (!TextUtils.isEmpty(xylal.getText().toString())) {
            xy = xylal.getText().toString();
        }

        // When no device heart rate arrived, uses the upper median of the collected rates, clamped
        // to 30..200. Example: sorted [70, 72, 75, 80] gives index 4/2 = 2, so 75.
        if (heartRate == 0) {
            Collections.sort(rrIntervals);
            if (rrIntervals.size() > 0) {
                heartRate = rrIntervals.get((rrIntervals.size()) / 2);
                if (heartRate < 30) {
                    heartRate = 30;
                }
                if (heartRate > 200) {
                    heartRate = 200;
                }
            }
        }
        heart = heartRate + "";
        hrv = "-";

        // Stores the displayed HRV unless it is empty or "-"; a placeholder of "--" is kept and
        // later treated as 0 by aicheck.
        if (!TextUtils.isEmpty(tv_hrv.getText().toString()) && !"-".equals(tv_hrv.getText().toString())) {
            hrv = tv_hrv.getText().toString();
        }

        // The AI result must be fetched before the device check and the insert below, because both
        // read aiDataBean.
        try {
            aiDataBean = AIData.getInstance().getAIResult();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BleHandler myBleHandler = BleHandler.getInstance(this);
        // 从蓝牙设备对象中获取名称
        BluetoothDevice myDevice = myBleHandler.myDevice;

        // Under the device-name conditions below, any result whose qrstype is not 1, 5 or 9 and
        // that is not flagged as atrial fibrillation is rewritten to qrstype 1, which the existing
        // comment marks as normal.
        if (myDevice != null && myDevice.getName() != null) {
            if (!ProductUtil.isEcgTestMode(this) || myDevice.getName().toUpperCase().contains("") || myDevice.getName().toUpperCase().contains("") || myDevice.getName().toUpperCase().contains("")) {
                if (!(aiDataBean.qrstype == 1 || aiDataBean.qrstype == 5 || aiDataBean.qrstype == 9 || aiDataBean.is_atrial_fibrillation)) {
                    //正常
                    aiDataBean.qrstype = 1;
                }
            }
        }

        // Values follow the column order given; the atrial fibrillation flag is stored as 1 or 0,
        // and age and sex are read from saved settings at save time.
        String sql = "INSERT INTO hrv (stimeFormat,heart,bp,hrv,maxBP,minBP, afflag, qrstype, age, sex) VALUES " + "('" + dateString + "','" + heart + "','" + xy + "','" + hrv + "','" + maxb + "','" + minb + "','" + (aiDataBean.is_atrial_fibrillation ? 1 : 0) + "','" + aiDataBean.qrstype + "','" + Tools.readAge(this) + "','" + Tools.readSex(this) + "')";
        DBHelper.getInstance(this).execSQL(sql);
        if (Tools.isNetworkAvailable(this)) {
            if (BleHandler.iscon) {
                if (BleHandler.getInstance(this).myDevice != null) {
                    aicheck();
                } else {
                    Tools.showAlert3(HeartLineActivity.this, getString(R.string.please_connect_the_device));
                }
            } else {
                Tools.showAlert3(HeartLineActivity.this, getString(R.string.please_connect_the_device));
            }

        } else {
            Tools.showAlert3(HeartLineActivity.this, getString(R.string.The_current_network_is_not_available));
        }

    }

    /**
     * Stops the test before asking, so no more samples arrive while the dialog is open; cancelling
     * discards the data, and saving runs saveData.
     */
    public void saveAction() {
        isStarted = false;
        stopHeart();
        bcionBtn.setImageResource(R.mipmap.hrtesticon5);
        final MDAlertDialog dialog = new MDAlertDialog.Builder(this)
                .setHeight(0.21f)//屏幕高度*0.2
                .setWidth(0.7f)  //屏幕宽度*0.7
                .setTitleVisible(true)
                .setTitleText(getString(R.string.prompt))
                .setTitleTextColor(R.color.black_light)
                .setContentText(getString(R.string.savex))
                .setContentTextColor(R.color.black_light)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonTextColor(R.color.gray)
                .setRightButtonText(getString(R.string.save))
                .setRightButtonTextColor(R.color.black_light)
                .setTitleTextSize(16)
                .setContentTextSize(14)
                .setButtonTextSize(14)
                .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                    @Override
                    public void clickLeftButton(MDAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(MDAlertDialog dialog, View view) {
                        saveData();
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * During a test, back asks for confirmation, and confirming leads to saveAction's second
     * dialog, which stops the test and offers to save; when idle, the screen simply closes.
     */
    @Override
    public void backAction() {
        if (isStarted) {

            final MDAlertDialog dialog = new MDAlertDialog.Builder(this)
                    .setHeight(0.21f)//屏幕高度*0.2
                    .setWidth(0.7f)  //屏幕宽度*0.7
                    .setTitleVisible(true)
                    .setTitleText(getString(R.string.prompt))
                    .setTitleTextColor(R.color.black_light)
                    .setContentText(getString(R.string.is_stop))
                    .setContentTextColor(R.color.black_light)
                    .setLeftButtonText(getString(R.string.cancel))
                    .setLeftButtonTextColor(R.color.gray)
                    .setRightButtonText(getString(R.string.stop))
                    .setRightButtonTextColor(R.color.black_light)
                    .setTitleTextSize(16)
                    .setContentTextSize(14)
                    .setButtonTextSize(14)
                    .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                        @Override
                        public void clickLeftButton(MDAlertDialog dialog, View view) {
                            dialog.dismiss();
                        }

                        @Override
                        public void clickRightButton(MDAlertDialog dialog, View view) {
                            saveAction();
                            dialog.dismiss();
                        }
                    })
                    .build();
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Informational only: both buttons just dismiss it.
     */
    public void popupWindow() {

        final MDAlertDialog dialog = new MDAlertDialog.Builder(this)
                .setHeight(0.21f)//屏幕高度*0.2
                .setWidth(0.7f)  //屏幕宽度*0.7
                .setTitleVisible(true)
                .setTitleText(getString(R.string.reminder))
                .setTitleTextColor(R.color.black_light)
                .setContentText(getString(R.string.your_current_test_time_is_too_short_please_retest))
                .setContentTextColor(R.color.black_light)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonTextColor(R.color.gray)
                .setRightButtonText(getString(R.string.confirm))
                .setRightButtonTextColor(R.color.black_light)
                .setTitleTextSize(16)
                .setContentTextSize(14)
                .setButtonTextSize(14)
                .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                    @Override
                    public void clickLeftButton(MDAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(MDAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.show();

    }

    /**
     * Sends the start command through message 1, then paces drawing: each loop posts message 4
     * after sleeping 13 ms, or 6 ms when behind, which is roughly 77 or 167 points per second
     * before overhead.
     */
    public void makeStart() {
        handler.sendEmptyMessage(1);

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isStarted) {
                    try {
                        if (cardiographView.plist.size() > cardiographView.WidthDots + 23) {
                            IsSpeeded = true;
                        } else if (cardiographView.plist.size() < cardiographView.WidthDots + 3) {
                            IsSpeeded = false;
                        }

                        if (IsSpeeded) {
                            Thread.sleep(6);
                        } else {
                            Thread.sleep(13);
                        }
                    } catch (InterruptedException e) {
                        e.getStackTrace();
                    }
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    /**
     * 点击获取心率血压
     */
    public static void sendMsgOpen() {
        // Static helper that frames the bytes with Tools.makeSend and sends them through the
        // BleHandler singleton, using the application context; it runs on message 3.
        byte[] dataPack = new byte[]{0x03, 0x02, 0x02, 0x01};
        dataPack = Tools.makeSend(dataPack);
        BleHandler myBleHandler = BleHandler.getInstance(MyApplication.getInstance());
        myBleHandler.sendMsg(dataPack);
    }

    /**
     * 点击获取心率血压
     */
    public static void sendMsgQuery() {
        // Sent on message 2, after a 0x03 0x02 reply whose byte 4 is 2.
        byte[] dataPack = new byte[]{0x02, 0x0C, 0x02};
        dataPack = Tools.makeSend(dataPack);
        BleHandler myBleHandler = BleHandler.getInstance(MyApplication.getInstance());
        myBleHandler.sendMsg(dataPack);
    }

    /**
     * 点击获取心率血压
     */
    public static void sendMsgStart() {

        // Sent on message 1 at the start of every test, from makeStart.
        byte[] dataPack = new byte[]{0x03, 0x09, 0x03, 0x00, 0x01};
        dataPack = Tools.makeSend(dataPack);
        BleHandler myBleHandler = BleHandler.getInstance(MyApplication.getInstance());
        myBleHandler.sendMsg(dataPack);


    }

    /**
     * Sends the same three leading bytes as sendMsgOpen with a final 0x00 instead of 0x01; called
     * from stopHeart.
     */
    public void closeAction() {
        byte[] dataPack = new byte[]{0x03, 0x02, 0x02, 0x00};
        dataPack = Tools.makeSend(dataPack);
        BleHandler myBleHandler = BleHandler.getInstance(this.getApplication());
        myBleHandler.sendMsg(dataPack);

    }

    private boolean isFirstSendBlood = true;

    /**
     * 血压标定
     *
     * @param systolic
     * @param diastolic
     */
    public static void sendBloodCalibration(int systolic, int diastolic) {
        // The casts keep only the low 8 bits, so a value of 130 is sent as the byte 0x82, which
        // Java holds as -126.
        byte[] dataPack = new byte[]{0x03, 0x03, (byte) systolic, (byte) diastolic};
        dataPack = Tools.makeSend(dataPack);
        BleHandler myBleHandler = BleHandler.getInstance(MyApplication.getInstance());
        myBleHandler.sendMsg(dataPack);


    }

    /**
     * Heart-rate values in beats per minute collected in perGcdMsg, cleared by startTest and
     * sorted in saveData for the median fallback.
     */
    List<Integer> rrIntervals = new ArrayList<Integer>();

    /**
     * Needs at least 2800 display points; a shorter recording only shows a dialog, and nothing is
     * uploaded and no result screen opens. It relies on saveData having set currentTime,
     * dateString, heart, hrv and aiDataBean first.
     */
    public void aicheck() {
        List<Integer> saveList = new ArrayList<Integer>();
        int sd = blist.size();
        if (sd < 2800) {
            final MDAlertDialog dialog = new MDAlertDialog.Builder(this)
                    .setHeight(0.21f)//屏幕高度*0.2
                    .setWidth(0.7f)  //屏幕宽度*0.7
                    .setTitleVisible(true)
                    .setTitleText(getString(R.string.prompt))
                    .setTitleTextColor(R.color.black_light)
                    .setContentText(getString(R.string.dialog_test_too_short))
                    .setContentTextColor(R.color.black_light)
                    .setLeftButtonText(getString(R.string.update_version_cancle))
                    .setLeftButtonTextColor(R.color.gray)
                    .setRightButtonText(getString(R.string.update_version_ok))
                    .setRightButtonTextColor(R.color.black_light)
                    .setTitleTextSize(16)
                    .setContentTextSize(14)
                    .setButtonTextSize(14)
                    .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                        @Override
                        public void clickLeftButton(MDAlertDialog dialog, View view) {
                            dialog.dismiss();
                        }

                        @Override
                        public void clickRightButton(MDAlertDialog dialog, View view) {

                            dialog.dismiss();
                        }
                    })
                    .build();
            dialog.show();
        } else {
            // Copies blist from index 250 on, skipping the zero points at its start.
            for (int i = 250; i < sd; i++) {
                saveList.add(blist.get(i));
            }

            Tools.saveHrList(nativeList, dateString, _context);

            int hrv = 0;

            // The HRV text becomes an int, and "-", "--" or text that does not parse as an integer
            // all leave 0.
            if (!"-".equals(this.hrv) && !"--".equals(this.hrv)) {
                try {
                    hrv = Integer.parseInt(this.hrv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AIDiagnosisResultBean extraBean = new AIDiagnosisResultBean();

            extraBean.userId = UserUdid.getudid(this);
            extraBean.time = currentTime.getTime();
            extraBean.hrHz = hrv;
            extraBean.hhhh = heartRate;
            extraBean.maxb = maxb;
            extraBean.minb = minb;
            extraBean.data = new Gson().toJson(nativeList);
            extraBean.age = Tools.readAge(_context);
            extraBean.sex = Tools.readSex(_context);
            extraBean.medicalResult.afflag = aiDataBean.is_atrial_fibrillation ? 1 : 0;
            extraBean.medicalResult.qrstype = aiDataBean.qrstype;

            List<AIDiagnosisResultBean> bs = new ArrayList<AIDiagnosisResultBean>();
            bs.add(extraBean);


            // Announces the new record on EventBus before either upload starts.
            EventBus.getDefault().post(new ECGData());

            // Posts a one-element list of the summary bean asynchronously; the callback only logs
            // the response.
            uploadLocalService(new Gson().toJson(bs));

            List<ECGRealDataBean> list = new ArrayList<ECGRealDataBean>();
            ECGRealDataBean ecgRealDataBean = new ECGRealDataBean();
            // Reads myDevice without a null check; saveData only calls aicheck after checking that
            // it is non-null.
            ecgRealDataBean.bangleMac = BleHandler.getInstance(HeartLineActivity.this).myDevice.getAddress();
            ecgRealDataBean.bangleName = BleHandler.getInstance(HeartLineActivity.this).myDevice.getName();
            ecgRealDataBean.time = currentTime.getTime();
            ecgRealDataBean.userId = UserUdid.getudid(HeartLineActivity.this);
            ecgRealDataBean.ecgOriginal = new Gson().toJson(nativeList); //原始数据
            list.add(ecgRealDataBean);

            String SETTINGS_ECGUPLOADENABLE = "ECGUPLOADENABLE";
            // The raw waveform is uploaded only when the stored setting equals "true", which is
            // also its default.
            String enable = Tools.readString(SETTINGS_ECGUPLOADENABLE, this, "true"); //默认开启

            if ("true".equals(enable)) {
                uploadNativeLocalService(new Gson().toJson(list));
            }

            // Reuses one dialog across tests; the final false makes it non-cancelable, so only
            // message 10010 closes it.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this,
                        getString(R.string.prompt),
                        getString(R.string.Being_tested), true, false);
            } else {
                progressDialog.show();
            }

            // The result screen opens after a fixed one second, without waiting for either upload
            // to finish.
            handler.sendEmptyMessageDelayed(10010, 1000);
        }
    }

    private Map<String, Object> map = null;


    /**
     * Fire-and-forget upload of the summary JSON; only a success callback is supplied, and it just
     * logs the response.
     */
    private void uploadLocalService(String json) {

        HttpUtils.getInstance().postJsonMsgAsynHttp(HeartLineActivity.this, NetTools.UPHEARTLINE, json, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    System.out.println("chong---------response2==" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    int msgSize;
    ProgressDialog progressDialog;

    /**
     * Same pattern as uploadLocalService, sending the raw-data JSON to a different endpoint.
     */
    private void uploadNativeLocalService(String json) {
        HttpUtils.getInstance().postJsonMsgAsynHttp(HeartLineActivity.this, NetTools.UPHEARTECGORIGINALDATA, json, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {

                    System.out.println("chong---------response2==" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Can be called off the UI thread because it only posts messages: event 4 with a nonzero value
     * becomes message 21, and event 3 becomes message 22 whatever its value. The float is boxed as
     * a Float, which message 21 casts back.
     */
    public void hrv_evt_handle(int evt, float data) {

        switch (evt) {
            case 4: //HRV
                if (data != 0) {
                    Message msg = new Message();
                    msg.what = 21;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
                break;
            case 3: //报告各种状态
                Message msg = new Message();
                msg.what = 22;
                msg.obj = data;
                handler.sendMessage(msg);
                break;

            default:
                break;
        }
    }

    private void goAIDiagnosisActivity() {
        // Built from the stored numbers, unlike saveData, which uses the displayed text.
        String xy = maxb + "/" + minb;
        if (null == BleHandler.getInstance(this)) {
            return;
        }
        // Uses the same qrstype set of 1, 5 and 9, or atrial fibrillation, as saveData; any other
        // result opens AIFeildActivity with no extras.
        if (aiDataBean.qrstype == 1 || aiDataBean.qrstype == 5 || aiDataBean.qrstype == 9 || aiDataBean.is_atrial_fibrillation) {
            Intent intent = new Intent(HeartLineActivity.this, AIDiagnosisActivity.class);

            intent.putExtra("timeStr", dateString);

            intent.putExtra("data", aiDataBean);
            intent.putExtra("", xy);
            intent.putExtra("heart", heart);
            intent.putExtra("", hrv);
            intent.putExtra("age", Tools.readAge(this));
            intent.putExtra("", Tools.readSex(this));
            startActivity(intent);
        } else {
            startActivity(new Intent(HeartLineActivity.this, AIFeildActivity.class));
        }
    }


    /**
     * Counts every decoded sample across packets, so the every-third selection continues across
     * packet boundaries; startTest resets it.
     */
    private static int ecg_dataCnt = 0;
    /**
     * Set to blist's size by each draw message and reset to 0 by stopHeart and startTest.
     */
    static int LastUpdataCnt = 0;

    /**
     * Holds the latest HRV from message 21 after the 150 cap.
     */
    static float hrvValue = 0;

    /**
     * Older of the two previous values used in the three-point average; see predata.
     */
    static float pre_predata = 0; //添加上上一个点的值

    /**
     * Created for each test by the go button and released by stopHeart and onDestroy; message 22
     * plays it.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Set in saveData from AIData and read by aicheck and goAIDiagnosisActivity, so both depend on
     * saveData running first.
     */
    private AIDataBean aiDataBean;


}
