/*
 * Runs a workout screen that shows heart rate, elapsed time and distance while RunService and a
 * connected BLE device do the measuring. The start button broadcasts run=1 to the service and
 * sends device commands, and the service's tick and location broadcasts then drive
 * runInfo.runTime, the distance total and the track list plist. Heart-rate frames arrive both
 * through a broadcast receiver and through the SubObserver update callback, and both fold into
 * runInfo.heartTimes. The accelerometer decides whether incoming location points are recorded.
 * Stopping sends run=2, closes the device session, saves runs of at least 20 ticks and finishes
 * the activity.
 */
package com.zalderia.health.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.LatLng;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.service.RunService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.CircularAnimUtil;
import com.zalderia.health.tools.LocationUtils;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class RunningStudyActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, Observer, SensorEventListener {
    private Button runBtn;
    private ImageView img_map;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private OnLocationChangedListener mListener;
    private TextView tv_heart, tv_distance, tv_runtime;
    /**
     * Single intent reused for every start and stop broadcast; putExtra overwrites the "run" value
     * each time, so the last call decides what is sent.
     */
    private Intent intentSend = new Intent("com.health.RunService.Send");
    /**
     * True after a start tap; decides whether the run button and back ask for confirmation and
     * whether a lost BLE connection stops the run.
     */
    private boolean isRun = false;
    private int sportType;
    /**
     * Read from stored settings with a default of 1; together with sportType it picks which
     * command form openALL and closeALL send.
     */
    private int over44;
    private Sensor mSensor;
    private SensorManager mSensorManager;
    /**
     * Latest coordinates, written by the service's location broadcasts and by the first AMap fix,
     * then copied onto every later AMap fix.
     */
    double m_Latitude, m_Longitude;
    /**
     * Stays 0 until the first error-free AMap fix seeds m_Latitude and m_Longitude, then becomes
     * 1.
     */
    int m_loc_inited = 0;
    /**
     * Recorded track, appended by addPoint, passed to the map screens and saved with the run.
     */
    List<LatLng> plist = new ArrayList<>();

    /**
     * Ring buffer of the last 100 acceleration magnitudes; Acc_Data_index counts all samples and
     * is taken modulo 100 to pick the slot.
     */
    double[] Acc_Data = new double[100];
    int Acc_Data_index = 0;
    /**
     * Set by onSensorChanged; location broadcasts add points only while it is true.
     */
    Boolean UpdataLocationEnable = false;
    /**
     * Previous recorded point, used as the start of each distance step and to drop repeated
     * coordinates.
     */
    private LatLng lastPoint;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("heart.intent.action".equals(intent.getAction())) {
                byte[] receData = intent.getByteArrayExtra("");
                if (receData == null || receData.length < 5) return;
                // Only frames of at least five bytes whose first two bytes are 6 and 1 are read;
                // masking byte 4 with 255 reads it unsigned, so byte -126 becomes 130.
                if ((receData[0] == 6) && (receData[1] == 1)) {
                    int times = 255 & receData[4];
                    // Zero means no reading yet, so the first one is stored as is; later ones are
                    // averaged with the stored value using integer division: 80 then 90 gives 85,
                    // then 100 gives 92. The label shows the raw reading, not the average.
                    if (runInfo.heartTimes == 0) {
                        runInfo.heartTimes = times;
                    } else {
                        runInfo.heartTimes = (runInfo.heartTimes + times) / 2;
                    }
                    tv_heart.setText(times + "");
                }
            }
        }
    };

    @Override
    public void update(Observable observable, Object o) {
        Map map = (Map) o;
        int key = Integer.parseInt(map.get("key").toString());
        if (key == 1) {
            int times = 0;
            byte[] _heart = (byte[]) map.get("");

            if (_heart != null && _heart.length >= 5 && _heart[0] == (byte) 6) {
                if (_heart[1] == 1) {
                    times = _heart[4] & 0xff;

                    if (runInfo.heartTimes == 0) {
                        runInfo.heartTimes = times;
                    } else {
                        runInfo.heartTimes = (runInfo.heartTimes + times) / 2;
                    }
                    tv_heart.setText(times + "");
                }
            }
        } else if (key == 103 || key == 105) {
            System.out.println("chong-------------103");
            if (!BleHandler.iscon) {
                if (isRun)
                    stopRun();
            }
        }
    }

    /**
     * Created in onCreate with the sport type; collects time, heart rate and distance, is passed
     * to the map screens and is saved by saveAction.
     */
    RunInfo runInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_study);
        SubObserver.getInstance().addObs(this);
        // Accelerometer samples at SENSOR_DELAY_GAME feed onSensorChanged, whose motion test gates
        // point recording; the listener is removed in onDestroy.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        Intent intent = getIntent();
        sportType = intent.getIntExtra("sportType", 0);
        String title = intent.getStringExtra("type_name") == null ? "" : intent.getStringExtra("type_name");
        changeTitle(title);
        // runInfo is created before runRev and the heart receiver are registered, since both
        // receivers write into it.
        runInfo = new RunInfo();
        runInfo.type = sportType;
        over44 = Tools.readInt("over44", this, 1);
        bar.setBackgroundColor1("");
        bar.setTitleColor(getResources().getColor(R.color.white));
        bar.setLeftBtnImage(R.drawable.backbtn);
        showBack();
        ImmersionBar.with(this).init();
        initViews();
        Intent serviceIntent = new Intent(this, RunService.class);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(serviceIntent);
        runRev();

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("heart.intent.action");
        registerReceiver(receiver, intentFilter2);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Listens for RunService replies and the close action: type 1 carries a position and its
     * accuracy, type 2 is a tick that advances the clock.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if ("sports.close".equals(intent.getAction())) {
                stopRun();
                return;
            }
            int type = intent.getIntExtra("type", 0);
            Log.d("tttttt", type + "");
            if (type == 1) {
                double latitude = intent.getDoubleExtra("pointx", 0);
                double longitude = intent.getDoubleExtra("pointy", 0);
                float accuracy = intent.getFloatExtra("accuracy", 0);
                m_Latitude = latitude;
                m_Longitude = longitude;
                // A point is recorded only while motion is detected and the reported accuracy is
                // under 300; the coordinates are stored either way so onLocationChanged can reuse
                // them.
                if (UpdataLocationEnable & (accuracy < 300)) {
                    LatLng mLatLng = new LatLng(latitude, longitude);
                    addPoint(mLatLng);
                }

            } else if (type == 2) {
                try {
                    // With real exercise data the totals saved under the sports keys replace the
                    // local time and heart values; otherwise each tick adds one to runTime. A
                    // parse failure is printed and makeTime still redraws whatever runTime holds.
                    if (ProductUtil.isHasRealExerciseData(RunningStudyActivity.this)) {
                        runInfo.runTime = Integer.parseInt(Tools.readString(
                                "sportsrecordTime", RunningStudyActivity.this, "0"));
                        runInfo.heartTimes = Integer.parseInt(Tools.readString(
                                "sportsHeart",
                                RunningStudyActivity.this, "0"));
                        tv_heart.setText(runInfo.heartTimes + "");
                    } else {
                        runInfo.runTime += 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                makeTime();
            }
        }
    };

    /**
     * Builds the AMap client in high-accuracy mode with this activity as its listener, resets the
     * stored coordinates and wires the run and map buttons.
     */
    private void initViews() {
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);

        m_Longitude = 0;
        m_Latitude = 0;
        m_loc_inited = 0;
        runBtn = findViewById(R.id.runBtn);
        img_map = findViewById(R.id.img_map);

        tv_heart = findViewById(R.id.tv_heart);
        tv_distance = findViewById(R.id.tv_distance);
        tv_runtime = findViewById(R.id.tv_runtime);

        runBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both start and stop need Tools.checkPermiss to pass; a tap while running only
                // opens the confirmation dialog.
                if (!Tools.checkPermiss(RunningStudyActivity.this)) return;
                if (isRun == false) {
                    isRun = true;
                    runBtn.setText(getString(R.string.end));
                    intentSend.putExtra("run", 1);
                    sendBroadcast(intentSend);
                    openALL();
                    // Without real exercise data, openHeart is sent 800 ms after the start
                    // command, waiting on a background thread and then posting to the UI thread so
                    // the wait never blocks it; with real data, the five stored totals are reset
                    // to "0" so later reads in the receiver and addPoint start from zero.
                    if (!ProductUtil.isHasRealExerciseData(RunningStudyActivity.this)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(800);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        openHeart();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        Tools.saveString("sportsHeart", "0", RunningStudyActivity.this);
                        Tools.saveString("sportsRealSteps", "0", RunningStudyActivity.this);
                        Tools.saveString("sportsRealCalories", "0", RunningStudyActivity.this);
                        Tools.saveString("sportsRealDistance", "0", RunningStudyActivity.this);
                        Tools.saveString("sportsrecordTime", "0", RunningStudyActivity.this);
                    }
                } else {
                    showDialog();
                }
            }
        });
        img_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Tools.checkPermiss(RunningStudyActivity.this)) return;
                int check = GooglePlayServicesUtil.isGooglePlayServicesAvailable(RunningStudyActivity.this);
                String country = (String) SPUtils.get(RunningStudyActivity.this, "country","");
                if ((country != null && !"".equals(country)) || getString(R.string.lan)
                        .equals("") || GooglePlayServicesUtil.isGooglePlayServicesAvailable
                        (RunningStudyActivity.this) != ConnectionResult.SUCCESS|| check == ConnectionResult.SUCCESS) {
                    // Opens the AMap-based RunActivity when the stored country is null or empty,
                    // contains "china", or Play Services is not available, and RunGoogleActivity
                    // otherwise. Each path passes runInfo, from=1 and the current track points,
                    // with a circular reveal from the map image.
                    if ( country == null || "".equals(country) || "".equals(country)
                            || "".equals(country)
                            || country.toLowerCase().contains("china") || check != ConnectionResult.SUCCESS) {

                        Intent intent = new Intent(RunningStudyActivity.this, RunActivity.class);
                        intent.putExtra("runInfo", runInfo);
                        intent.putExtra("from", 1);
                        intent.putParcelableArrayListExtra("plist", (ArrayList<? extends Parcelable>) plist);
                        CircularAnimUtil.startActivity(RunningStudyActivity.this, intent, img_map, R.color.white);
                    } else {

                        Intent intent = new Intent(RunningStudyActivity.this, RunGoogleActivity.class);
                        intent.putExtra("runInfo", runInfo);
                        intent.putExtra("from", 1);
                        intent.putParcelableArrayListExtra("plist", (ArrayList<? extends Parcelable>) plist);
                        CircularAnimUtil.startActivity(RunningStudyActivity.this, intent, img_map, R.color.white);
                    }
                } else {

                    Intent intent = new Intent(RunningStudyActivity.this, RunGoogleActivity.class);
                    intent.putExtra("runInfo", runInfo);
                    intent.putExtra("from", 1);
                    intent.putParcelableArrayListExtra("plist", (ArrayList<? extends Parcelable>) plist);
                    CircularAnimUtil.startActivity(RunningStudyActivity.this, intent, img_map, R.color.white);
                }
            }
        });
    }

    private void startRun() {
        Log.d("hhhhh", "1");
        if (isRun == false) {
            isRun = true;
            runBtn.setText(getString(R.string.end));
            intentSend.putExtra("run", 1);
            sendBroadcast(intentSend);
            openALL();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            openHeart();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Tells the service and device to stop, saves only runs of 20 or more ticks, the same limit
     * showDialog uses to warn that a test is too short, and then finishes the screen.
     */
    public void stopRun() {
        isRun = !isRun;
        runBtn.setText(getString(R.string.start));
        intentSend.putExtra("run", 2);
        sendBroadcast(intentSend);
        closeALL();

        if (runInfo.runTime >= 20) {
            saveAction();
        }
        finish();
    }

    /**
     * Stores the run summary and its track; the track is saved under runInfo.listUuid.
     */
    public void saveAction() {
        Tools.addRun(runInfo, _context);
        Tools.addRunMsg(plist, runInfo.listUuid, _context);
    }

    /**
     * Registers broadcastReceiver for service replies and the close action; onDestroy unregisters
     * it.
     */
    public void runRev() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.health.RunService.Rev");
        filter.addAction("sports.close");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Sends the start command through the BleHandler singleton after Tools.makeSend wraps the
     * payload: when over44 is 1 and sportType is not -1 the command carries the sport type,
     * otherwise a fixed five-byte command is sent.
     */
    public void openALL() {
        if (over44 == 1
                && sportType != -1) {
            byte[] sed = Tools.makeSend(new byte[]{3, 12, 1, (byte) sportType});
            BleHandler.getInstance(getApplication()).sendMsg(sed);
        } else {
            byte[] sed = Tools.makeSend(new byte[]{0x03, 0x09, (byte) 0xFF, 0x00, 0x01});
            BleHandler.getInstance(getApplication()).sendMsg(sed);
        }
    }

    /**
     * Mirrors openALL with the flag byte set to 0 instead of 1, so the same branch choice applies
     * when stopping.
     */
    public void closeALL() {
        if (over44 == 1
                && sportType != -1) {
            byte[] sed = Tools.makeSend(new byte[]{3, 12, 0, (byte) sportType});
            BleHandler.getInstance(getApplication()).sendMsg(sed);
        } else {
            byte[] sed = Tools.makeSend(new byte[]{0x03, 0x09, (byte) 0xFF, 0x00, 0x00});
            BleHandler.getInstance(getApplication()).sendMsg(sed);
        }
    }

    public void openHeart() {
        byte[] sed = Tools.makeSend(new byte[]{0x03, 0x0F, 0x01});
        BleHandler.getInstance(getApplication()).sendMsg(sed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubObserver.getInstance().delObs(this);

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mSensorManager.unregisterListener(this);
    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                if (m_loc_inited == 0) {
                    m_Latitude = amapLocation.getLatitude();
                    m_Longitude = amapLocation.getLongitude();
                    m_loc_inited = 1;
                } else {
                    amapLocation.setLatitude(m_Latitude);
                    amapLocation.setLongitude(m_Longitude);
                }

                Log.e("AmapErr222", m_Latitude + "---" + m_Longitude);
            } else {
                String errText = "" + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * (0,0) is dropped, being the value the receiver gets when the coordinate extras are missing.
     * The first point only seeds lastPoint and adds a zero-length step; a point equal to lastPoint
     * is ignored entirely.
     */
    public void addPoint(LatLng newPoint) {
        if (newPoint.latitude == 0 && newPoint.longitude == 0)
            return;
        if (lastPoint == null) {
            lastPoint = new LatLng(newPoint.latitude, newPoint.longitude);
        } else if (lastPoint.latitude == newPoint.latitude
                && lastPoint.longitude == newPoint.longitude) {
            return;
        }
        try {
            if (ProductUtil.isHasRealExerciseData(this)) {
                runInfo.desSize = (float) Double.parseDouble(Tools.readString(
                        "sportsRealDistance", this, "0"));
            } else {
                // The LocationUtils distance divided by 1000 accumulates into desSize; a step of
                // 1234.5 adds 1.2345, and a total of 1.2345 displays as 1.23. With real exercise
                // data the stored distance replaces the total instead. A parse failure keeps the
                // previous total, but the point is still recorded.
                runInfo.desSize += (float) LocationUtils.getDistance(newPoint.latitude,
                        newPoint.longitude, lastPoint.latitude,
                        lastPoint.longitude) / 1000f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DecimalFormat df = new DecimalFormat("0.00");
        tv_distance.setText(df.format(runInfo.desSize) + "");
        plist.add(newPoint);
        lastPoint = new LatLng(newPoint.latitude, newPoint.longitude);
    }

    /**
     * Formats runTime as HH:MM:SS. For 3725: 3725 % 60 = 5 gives ":05", ((3725 - 5) / 60) % 60 = 2
     * gives ":02:05", and (3725 - 2*60 - 5) / 3600 = 1 gives "01:02:05". Hours above 99 print more
     * digits.
     */
    public void makeTime() {
        int time = 0;
        time = runInfo.runTime % 60;
        String timeStr = "";
        if (time < 10) {
            timeStr = ":0" + time;
        } else {
            timeStr = ":" + time;
        }
        time = ((runInfo.runTime - time) / 60) % 60;
        if (time < 10) {
            timeStr = ":0" + time + timeStr;
        } else {
            timeStr = ":" + time + timeStr;
        }
        time = (runInfo.runTime - time * 60 - (runInfo.runTime % 60)) / 3600;
        if (time < 10) {
            timeStr = "0" + time + timeStr;
        } else {
            timeStr = time + timeStr;
        }
        tv_runtime.setText(timeStr);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        // Magnitude of the acceleration vector, e.g. (0, 0, 9.8) gives 9.8.
        double value = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
        Acc_Data[Acc_Data_index % 100] = value;
        Acc_Data_index++;
        // Once more than 100 samples exist, the new magnitude is compared with the slot two ahead
        // of it, which holds the sample from 98 readings earlier; a change above 0.2, e.g. 9.8 to
        // 10.1, enables point recording and a smaller one disables it.
        if (Acc_Data_index > 100) {
            if ((Math.abs(value - Acc_Data[(Acc_Data_index + 1) % 100]) > 0.2f)) {
                UpdataLocationEnable = true;  // 开始采样
            } else {
                UpdataLocationEnable = false; // 停止采样
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
    @Override
    public void backAction() {
        if (isRun) {
            showDialog();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            return false;
        }
        return false;
    }

    /**
     * The message warns that a run under 20 ticks is too short, matching the save limit in
     * stopRun; the right button stops, saves if long enough and finishes. The dialog is not shown
     * once the activity is finishing.
     */
    private void showDialog() {
        MDAlertDialog dialog = new MDAlertDialog.Builder(RunningStudyActivity.this)
                .setWidth(0.7f)
                .setHeight(0.21f)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.prompt))
                .setTitleTextColor(R.color.black_light)
                .setContentText(getString(runInfo.runTime < 20 ? R.string.dialog_run_test_too_short : R.string.is_stop))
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
                        stopRun();
                        dialog.dismiss();
                    }
                })
                .build();
        if (!isFinishing()) {
            dialog.show();
        }
    }

}
