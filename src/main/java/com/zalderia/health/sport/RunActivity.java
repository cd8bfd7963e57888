/*
 * Runs a live exercise session on a map, or replays a saved one, for the sport screen. A live run
 * starts RunService and sends it start and stop broadcasts. It receives positions and timer ticks
 * back on com.health.RunService.Rev, adds distance, draws the route and shows time, speed, pace,
 * calories and heart rate. Accelerometer readings decide whether incoming positions become route
 * points, and device start, stop and heart commands go out through BleHandler. The screen can also
 * be captured and shared through MediaStore, and the shared image is deleted on the next share or
 * on destroy.
 */
package com.zalderia.health.sport;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.service.RunService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.LocationUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as its own map location source, AMap location listener, SubObserver observer and
 * accelerometer listener; the callbacks for each role are spread through the class.
 */
public class RunActivity extends BaseActivity implements   LocationSource, AMapLocationListener, Observer, SensorEventListener {
    /**
     * One broadcast intent reused for every RunService command; its run extra is overwritten
     * before each send, 1 on start and 2 on stop.
     */
    private Intent intentSend = new Intent("com.health.RunService.Send");
    /**
     * Read from stored settings with default 1; when it is 1 and a sport type was passed, openALL
     * and closeALL send the form of the device command that includes the sport type.
     */
    private int over44;

    /**
     * Set once the ScreenRecorder service connects; onActivityResult reuses it instead of binding
     * again, and onDestroy unbinds only when it is non-null.
     */
    private ScreenRecorder.MyBinder myBinder;
    /**
     * Receives events posted through SubObserver, registered in onCreate and removed in onDestroy.
     * For key 1 the payload is a device packet: when its first byte is 0x06 and its second is 1,
     * the unsigned byte at index 4 is shown as the heart rate and folded into runInfo.heartTimes.
     * Keys 103 and 105 close the screen when BleHandler reports no connection and the activity was
     * opened with from equal to 1.
     */
    @Override
    public void update(Observable o, Object arg) {
        Map<String,Object> map = (Map<String, Object>) arg;
        int key=Integer.parseInt(map.get("key").toString());
        if(key==1){
            byte[] data=(byte[]) map.get("");
            if((data[0]&0xff)==0x06&&data[1]==1){
                int heartRate=(data[4]&0xff);
                if(runInfo.heartTimes==0){
                    runInfo.heartTimes=heartRate;
                }else{
                    // Moves halfway toward each new reading rather than keeping a true mean: a
                    // stored 80 and a reading of 90 give 85, and a further 100 gives 92 after
                    // integer division.
                    runInfo.heartTimes=(heartRate+runInfo.heartTimes)/2;
                }

                heardlal.setText(getString(R.string.heart)+":"+heartRate);
            }
        }else if(key==103){
            if(!BleHandler.iscon&&fromActivity==1){
                finish();
            }
        }
        else if(key==105){
            if(!BleHandler.iscon&&fromActivity==1){
                finish();
            }
        }
    }


    MapView mMapView = null;
    AMap aMap;
    Button runBtn;
    TextView runtime,kmlal,heardlal,sdlal,pslal,kllal,gpslal;

    /**
     * True from the start tap until stopRun; it decides whether the button starts a run and
     * whether back asks for confirmation.
     */
    boolean isRun=false;
    /**
     * Route points in order, either restored in replay mode or appended by addPoint during a live
     * run; saveAction stores the whole list.
     */
    List<LatLng> plist = new ArrayList<LatLng>();
    /**
     * Taken from the from extra with default 0; only the value 1 lets the disconnect events in
     * update close the screen.
     */
    private int fromActivity;
    RunInfo runInfo;
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The runInfo extra picks one of two modes. Without it, a fresh RunInfo is created and live
     * location is turned on for a new run. With it, the saved run is replayed with its route,
     * markers, time and heart rate, and the start button is hidden. Both modes then register the
     * RunService receiver and the app receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_run);

        changeTitle(getString(R.string.map));
        showBack();

        ImmersionBar.with(this).statusBarDarkFont(true,0.2f).navigationBarDarkIcon(true,0.2f).init();

        SubObserver.getInstance().addObs(this);

        // RunService is started on each creation, before any run command is broadcast to it.
        Intent serviceIntent = new Intent(this, RunService.class);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(serviceIntent);

        // 加速度传感器
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is only looked up here; the listener is registered in onResume and
        // removed in onDestroy.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);



        // A missing sportType extra leaves -1, which makes openALL and closeALL fall back to the
        // fixed device command.
        sportType=getIntent().getIntExtra("sportType",-1);
        fromActivity=getIntent().getIntExtra("from",0);

        // Optional route points passed by the caller; only replay mode uses them, in place of
        // reading the route from storage.
        ArrayList<LatLng> plist2=getIntent().getParcelableArrayListExtra("plist");
        over44= Tools.readInt("over44",this,1);
        runBtn=findViewById(R.id.runBtn);
        runtime=findViewById(R.id.runtime);
        kmlal=findViewById(R.id.kmlal);
        heardlal=findViewById(R.id.heardlal);
        heardlal.setText(getString(R.string.heart)+":0");
        sdlal=findViewById(R.id.sdlal);
        pslal=findViewById(R.id.pslal);
        kllal=findViewById(R.id.kllal);
        gpslal=findViewById(R.id.gpslal);
        // Pace shows zero minutes and zero seconds until makeLine writes runInfo.ps.
        pslal.setText("0\'"+"0"+"\"");

        mMapView = findViewById(R.id.map);
        // The saved state has to reach the MapView before getMap and the other map calls below are
        // made.
        mMapView.onCreate(savedInstanceState);

        aMap = mMapView.getMap();
        UiSettings ui=aMap.getUiSettings();
        ui.setZoomControlsEnabled(false);
        if(getString(R.string.lan).equals("")){
            aMap.setMapLanguage("");
        }else{
            aMap.setMapLanguage("");
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        // The first tap starts a run: it sets isRun, tells RunService to start with run=1, sends
        // the device start command, and sends the heart command half a second later. A tap while
        // running asks for confirmation, and only the right-hand button calls stopRun.
        runBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRun) {
                    isRun = !isRun;
                    runBtn.setText(getString(R.string.end));
                    intentSend.putExtra("run",1);
                    sendBroadcast(intentSend);
                    openALL();

                    // The wait happens on a background thread so the UI thread is not blocked, and
                    // openHeart is posted back to the UI thread 500 ms after openALL.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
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
                    new MDAlertDialog.Builder(RunActivity.this)
                            .setHeight(0.21f)
                            .setWidth(0.7f)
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
                                public void clickLeftButton(com.wevey.selector.dialog.MDAlertDialog mdAlertDialog, View view) {
                                    mdAlertDialog.dismiss();
                                }

                                @Override
                                public void clickRightButton(com.wevey.selector.dialog.MDAlertDialog mdAlertDialog, View view) {
                                    stopRun();
                                    mdAlertDialog.dismiss();
                                }
                            }).build().show();
                }
            }
        });

        runInfo= (RunInfo) getIntent().getSerializableExtra("runInfo");
        if(runInfo==null){
            runBtn.setVisibility(View.VISIBLE);
            runInfo=new RunInfo();
            runInfo.type=sportType;
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        }else{
            runBtn.setVisibility(View.GONE);
            gpslal.setVisibility(View.GONE);

            // With caller-supplied points, the route is drawn from them and live location stays
            // on. Otherwise the stored points for runInfo.listUuid are loaded.
            if(plist2!=null){
                plist.addAll(plist2);
                aMap.setLocationSource(this);// 设置定位监听
                aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            }else {
                plist.addAll(Tools.readRunMsg(runInfo.listUuid,_context));
            }

            Log.d("rrrrr",plist.size()+"");
            // makeLine fills distance, speed, pace and calories from the saved record and draws
            // the route; makeTime shows its duration.
            makeLine();
            makeTime();
            // The camera centres on the first point. A start marker is always added, and an end
            // marker only for a route loaded from storage. With no points at all, live location is
            // turned on instead.
            if(plist.size()>0){
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(plist.get(0), 15));
                if(plist2!=null){
                    makePoint(plist.get(0),0);
                }else{
                    makePoint(plist.get(0),0);
                    makePoint(plist.get(plist.size()-1),1);
                }
            }else {
                aMap.setLocationSource(this);// 设置定位监听
                aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            }

            heardlal.setText(getString(R.string.heart)+":"+runInfo.heartTimes);
        }
        // The RunService receiver is registered in both modes, so a replayed screen still reacts
        // to service broadcasts.
        runRev();
        bar.showShareButtonVisualable(true);

        // The title bar's share button captures and shares the current window through Share.
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }
        });

        // heart.intent.action carries a heart packet and sports.close closes the screen; receiver
        // handles both.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("heart.intent.action");
        intentFilter.addAction("sports.close");
        registerAppReceiver(receiver,intentFilter);
    }

    /**
     * From API 33 (TIRAMISU) the receiver is registered as not exported, so only broadcasts from
     * this app reach it; older versions use the plain registration.
     */
    private void registerAppReceiver(BroadcastReceiver br, IntentFilter filter){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(br, filter);
        }
    }

    /**
     * Any image from an earlier share is deleted first, then the window is captured and shared. A
     * null capture shares nothing, and exceptions are only printed.
     */
    public void Share(){
        try {
            deleteFile();
            Bitmap bitmap= Utils.windowShot(this);
            if(bitmap!=null)
                shares(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Handles request code 1 with RESULT_OK as a screen-capture grant. From Android O the capture
     * goes through the ScreenRecorder service: an existing binding is reused, and otherwise the
     * grant travels in the service intent and the capture happens in recorderConnection once
     * bound. Older versions capture straight from the result data. A null bitmap shows the
     * share_failed toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1&& resultCode == RESULT_OK) {

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                if (myBinder!=null){
                    Bitmap bitmap=Utils.getBitmap(this,myBinder.getMediaProjection());
                    if(bitmap!=null)
                        shares(bitmap);
                    else
                        Toast.makeText(this, getString(R.string.share_failed),Toast.LENGTH_SHORT).show();
                }else {
                    Intent serviceIntent = new Intent(this,ScreenRecorder.class);
                    serviceIntent.putExtra("code",resultCode);
                    serviceIntent.putExtra("data",data);

                    bindService(serviceIntent,recorderConnection,BIND_AUTO_CREATE);
                }
            }else {
                Bitmap bitmap=Utils.getBitmap(this,resultCode,data);
                if(bitmap!=null)
                    shares(bitmap);
                else
                    Toast.makeText(this, getString(R.string.share_failed),Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Keeps the binder for later reuse and for unbinding in onDestroy, then captures and shares
     * the same way onActivityResult does.
     */
    private ServiceConnection recorderConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            myBinder = (ScreenRecorder.MyBinder) iBinder;
            Bitmap bitmap=Utils.getBitmap(RunActivity.this,myBinder.getMediaProjection());
            if(bitmap!=null)
                shares(bitmap);
            else
                Toast.makeText(RunActivity.this, getString(R.string.share_failed),Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    /**
     * Reports only whether the GPS provider is enabled; a null context or a missing
     * LocationManager yields false.
     */
    public static boolean isOpenGpsService(Context context) {
        boolean enable = false;

        if (context != null) {
            LocationManager lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lManager != null) {
                enable = lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }

        return enable;
    }


    /**
     * Shown from onResume while GPS is off. The settings button opens the system location settings
     * and keeps this screen, while cancel closes the activity.
     */
    public void showLocation(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);//初始化提示框;
        builder.setCancelable(true);//点击旁白的关闭对话框
        builder.setTitle(getString(R.string.gpsNotOpen)); //设置Title
        builder.setMessage(getString(R.string.gpsTip));//设置提示框中的信息
        builder.setPositiveButton(getString(R.string.goSetting), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();//关闭对话框.
                Intent GPSIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                GPSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(GPSIntent);

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();//关闭对话框.
                finish();
            }
        });
        builder.create().show();
    }
    /**
     * Called from onKeyDown for the back key. While running, leaving needs the same stop
     * confirmation as the run button, and confirming saves and closes; otherwise the screen closes
     * at once.
     */
    @Override
    public void backAction() {
        if(isRun){
            new MDAlertDialog.Builder(this)
                    .setHeight(0.21f)
                    .setWidth(0.7f)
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
                        public void clickLeftButton(com.wevey.selector.dialog.MDAlertDialog mdAlertDialog, View view) {
                            mdAlertDialog.dismiss();
                        }

                        @Override
                        public void clickRightButton(com.wevey.selector.dialog.MDAlertDialog mdAlertDialog, View view) {
                            stopRun();
                            mdAlertDialog.dismiss();
                        }
                    }).build().show();




        }else{
            finish();
        }
    }
    /**
     * Stops in a fixed order: RunService gets run=2, the device stop command is sent, the record
     * and route are saved, and only then does the activity finish.
     */
    public void stopRun(){
        isRun=!isRun;
        runBtn.setText(getString(R.string.start));
        intentSend.putExtra("run",2);
        sendBroadcast(intentSend);
        closeALL();
        saveAction();
        finish();
    }
    /**
     * Stores the RunInfo record and, under its listUuid, the route points; the replay branch of
     * onCreate reads those points back with Tools.readRunMsg.
     */
    public void saveAction(){
        Tools.addRun(runInfo,_context);
        Tools.addRunMsg(plist,runInfo.listUuid,_context);
    }

    /**
     * Releases what onCreate, onResume and the bindings set up: both receivers, the recorder
     * binding if one was made, the map, the location client, the accelerometer listener and the
     * SubObserver registration. It then removes any shared image.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(broadcastReceiver!=null)
            unregisterReceiver(broadcastReceiver);
        if(receiver!=null)
            unregisterReceiver(receiver);
        if(myBinder!=null)
            unbindService(recorderConnection);
        mMapView.onDestroy();
        if(mlocationClient!=null)
            mlocationClient.onDestroy();
        mSensorManager.unregisterListener(this);
        SubObserver.getInstance().delObs(this);

        deleteFile();
    }

    /**
     * Does nothing until shares has recorded a path. After that it removes the MediaStore row
     * whose data column matches that path, deletes the file, and clears the path so a second call
     * does nothing.
     */
    private void deleteFile(){
        if(!sharePath.equals("")){
            String where = MediaStore.Images.Media.DATA + "=?";

            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{sharePath});

            Utils.deleteFile(sharePath);

            sharePath="";
        }
    }
    /**
     * Previous accepted route point; addPoint measures each distance step from it and rejects an
     * exact repeat of it.
     */
    LatLng lastPoint;
    /**
     * Feeds the map's location layer. The first good fix records its coordinates, and every later
     * fix is overwritten with m_Latitude and m_Longitude, which the RunService receiver keeps
     * current, so the blue dot follows the service's positions. Fixes with a non-zero error code
     * are only logged, and nothing happens once deactivate has cleared mListener.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null&&aMapLocation !=null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0)
            {
                if (m_loc_inited==0)
                {
                    m_Latitude = aMapLocation.getLatitude();   //获取纬度
                    m_Longitude = aMapLocation.getLongitude(); //获取经度
                    m_loc_inited = 1;
                }
                else
                {
                    aMapLocation.setLatitude(m_Latitude);
                    aMapLocation.setLongitude(m_Longitude);
                }

                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                Log.e("AmapErr222",m_Latitude + "---"  +m_Longitude);
                changeGPS(aMapLocation.getAccuracy());

            }
            else
            {
                String errText = ""
                        + aMapLocation.getErrorCode() + ": "
                        + aMapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
        }
    }
    /**
     * The listener is registered at game rate on every resume. GPS is checked each time, so coming
     * back from settings with GPS still off shows the dialog again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        if(!isOpenGpsService(getApplicationContext())){
            showLocation();
        }
    }

    OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;
    /**
     * Called by the map when the location layer is enabled. The client and options are built only
     * when none exists, so a repeat call just swaps the listener. Building a client also resets
     * the stored coordinates and m_loc_inited, so its next good fix counts as the first.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();

            m_Longitude = 0.0;
            m_Latitude = 0.0;
            m_loc_inited = 0;
        }
    }


    /**
     * Stops and destroys the client and nulls it, so the next activate builds a fresh one.
     */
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
     * Registers broadcastReceiver for com.health.RunService.Rev; onDestroy unregisters it.
     */
    public void runRev(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.health.RunService.Rev");
        registerAppReceiver(broadcastReceiver,intentFilter);

    }

    /**
     * Maps accuracy to a label: 0 or below gives gps_none, below 300 gives gps_good, and 300 or
     * more gives gps_bad. For example, 50 reads good and 300 reads bad, the same 300 cut-off the
     * RunService receiver uses to accept route points.
     */
    public void changeGPS(float accuracy){
        if(accuracy>0){
            if(accuracy>=800){
                gpslal.setText(getString(R.string.gps_bad));
            }else if(accuracy>=300&&accuracy<800){
                gpslal.setText(getString(R.string.gps_bad));
            }else {
                gpslal.setText(getString(R.string.gps_good));
            }
        }else{
            gpslal.setText(getString(R.string.gps_none));
        }
    }
    /**
     * Only the back key is handled, by routing it to backAction; the method returns false for
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:

                backAction();
                break;
        }
        return false;
    }
    /**
     * Handles the two app broadcasts registered in onCreate. A heart broadcast without a byte
     * payload is dropped, and any other is parsed and averaged exactly as in update; sports.close
     * closes the screen.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("heart.intent.action".equals(intent.getAction())){
                byte[] data=intent.getByteArrayExtra("");
                if(data==null)
                {
                    return;
                }
                if((data[0]&0xff)==0x06&&data[1]==1){
                    int heartRate=(data[4]&0xff);
                    if(runInfo.heartTimes==0){
                        runInfo.heartTimes=heartRate;
                    }else{
                        runInfo.heartTimes=(heartRate+runInfo.heartTimes)/2;
                    }

                    heardlal.setText(getString(R.string.heart)+":"+heartRate);
                }
            }else if("sports.close".equals(intent.getAction())){
                finish();
            }

        }
    };

    /**
     * Handles RunService updates. Type 1 carries a position in pointx and pointy with its
     * accuracy. Its coordinates always replace m_Latitude and m_Longitude for the map dot, but
     * become a route point only while the accelerometer reports movement and accuracy is under
     * 300. Type 2 is a timer tick.
     */
    BroadcastReceiver broadcastReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent){
            int type=intent.getIntExtra("type",0);
            if(type==1){
                double tLatitude=intent.getDoubleExtra("pointx",0);
                double tLongitude=intent.getDoubleExtra("pointy",0);
                float acc=intent.getFloatExtra("accuracy",0);
                m_Latitude = tLatitude;
                m_Longitude = tLongitude;
                if( UpdataLocationEnable && acc< 300)
                {
                    LatLng point =new LatLng(tLatitude, tLongitude);
                    addPoint(point);
                }

                changeGPS(acc);
            }else if(type==2){
                try {
                    // With real exercise data, time and heart rate come from stored strings;
                    // otherwise each tick adds one to runTime. A string that fails to parse keeps
                    // the earlier values and is only printed, and makeTime still runs.
                    if(ProductUtil.isHasRealExerciseData(RunActivity.this)){
                        runInfo.runTime=Integer.parseInt(Tools.readString("sportsrecordTime",RunActivity.this,"0"));
                        runInfo.heartTimes=Integer.parseInt(Tools.readString("sportsHeart",RunActivity.this,"0"));
                        heardlal.setText(getString(R.string.heart)+":"+runInfo.heartTimes);
                    }else{
                        runInfo.runTime=runInfo.runTime+1;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                makeTime();
            }

        }
    };

    /**
     * Formats runInfo.runTime as hours, minutes and seconds. For 3725, ss = 5, mi = (3720/60)%60 =
     * 2 and hh = (3725-5-120)/3600 = 1, giving 01:02:05. Hours are not wrapped, so 360000 shows as
     * 100:00:00.
     */
    public void makeTime(){
        int ss=runInfo.runTime%60;
        int mi=((runInfo.runTime-ss)/60)%60;
        int hh=(runInfo.runTime-ss-mi*60)/3600;

        String ss_=ss<10?":0"+ss:":"+ss;

        String ms_=mi<10?":0"+mi+ss_:":"+mi+ss_;

        String hh_=hh<10?"0"+hh+ms_:hh+ms_;

        runtime.setText(hh_);
    }

    /**
     * Rejects the point (0,0) and any exact repeat of lastPoint. The first accepted point sets
     * lastPoint to itself, so it adds no distance. After that, distance comes from stored
     * real-exercise data when present, or grows by the step from lastPoint divided by 1000. The
     * point is appended and makeLine redraws before lastPoint moves on.
     */
    public void addPoint(LatLng point){
        if(point.latitude == 0 && point.longitude == 0)
        {
           return;
        }
        if(lastPoint==null){
            lastPoint=new LatLng(point.latitude, point.longitude);
        }else {
            if(lastPoint.latitude == point.latitude && lastPoint.longitude == point.longitude){return;}
        }

        try {
            if(ProductUtil.isHasRealExerciseData(this)){
                runInfo.desSize= (float) Double.parseDouble(Tools.readString("sportsRealDistance",this,"0"));
            }else{
                runInfo.desSize=runInfo.desSize+(float) LocationUtils.getDistance(point.latitude, point.longitude, lastPoint.latitude, lastPoint.longitude)/1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }




        DecimalFormat df = new DecimalFormat("0.00");
        if(Tools.readUnit(1,this)==1){
            // Miles are the distance divided by 1.609344, so 5.00 km shows as 3.11 mile.
            kmlal.setText(df.format(runInfo.desSize/1.609344f)+getString(R.string.mile));
        }else {
            kmlal.setText(df.format(runInfo.desSize)+getString(R.string.km));
        }

        plist.add(point);
        makeLine();

        lastPoint=new LatLng(point.latitude, point.longitude);
    }
    /**
     * Refreshes every summary label from runInfo and draws the route, with makeKmh called before
     * kmh and ps are read. Calories are 60 × distance × 1.036 cut to an integer, so 5.00 gives 310
     * kcal. A polyline through all of plist is added only when it holds at least two points.
     */
    public void makeLine(){

        DecimalFormat df = new DecimalFormat("0.00");
        if(Tools.readUnit(1,this)==1){
            kmlal.setText(df.format(runInfo.desSize/1.609344f)+getString(R.string.mile));
        }else {
            kmlal.setText(df.format(runInfo.desSize)+getString(R.string.km));
        }

        runInfo.makeKmh();

        if(Tools.readUnit(1,this)==1){
            sdlal.setText(df.format(runInfo.kmh/1.609344f)+"mile/h");
        }else {
            sdlal.setText(df.format(runInfo.kmh)+"");
        }

        pslal.setText(runInfo.ps);

        kllal.setText((int)(60*runInfo.desSize*1.036)+"kcal");




        if(plist.size()>1){
            PolylineOptions polylineOptions=new PolylineOptions();
            polylineOptions.addAll(plist);
            polylineOptions.width(15);
            polylineOptions.color(Color.RED);
            aMap.addPolyline(polylineOptions);
        }


    }

    /**
     * An i of 0 places the run_icon4 start marker; any other value places run_icon3, which
     * onCreate uses for the last point.
     */
    public void makePoint(LatLng point, int i){
        if(i==0){
            aMap.addMarker(new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.run_icon4)))
                    .draggable(true));
        }else{
            aMap.addMarker(new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.run_icon3)))
                    .draggable(true));
        }
    }


    /**
     * Builds the device start command, wraps it with Tools.makeSend and sends it through
     * BleHandler. With over44 equal to 1 and a known sport type, the command carries the sport
     * type; otherwise a fixed command is sent.
     */
    public void openALL(){
        Log.d("uuuuu",over44+"--"+sportType);
        if(over44==1&&sportType!=-1){
            byte[] full={0x03,0x0C,1,(byte)sportType};
            byte[] send=Tools.makeSend(full);
            BleHandler.getInstance(getApplication()).sendMsg(send);
        }else {
            byte[] full={0x03, 0x09, (byte) 0xFF, 0x00, 0x01};
            byte[] send=Tools.makeSend(full);
            BleHandler.getInstance(getApplication()).sendMsg(send);
        }


    }
    /**
     * Mirrors openALL in both forms, except that the byte that was 1 there is 0 here.
     */
    public void closeALL(){
        if(over44==1&&sportType!=-1){
            byte[] full={0x03,0x0C,0,(byte)sportType};
            byte[] send=Tools.makeSend(full);
            BleHandler.getInstance(getApplication()).sendMsg(send);
        }else {
            byte[] full={0x03, 0x09, (byte) 0xFF, 0x00, 0x00};
            byte[] send=Tools.makeSend(full);
            BleHandler.getInstance(getApplication()).sendMsg(send);
        }

    }
    /**
     * Sends one fixed command through BleHandler; the run button calls it 500 ms after openALL.
     */
    public void openHeart(){

        byte[] full={0x03, 0x0F, 0x01};
        byte[] send=Tools.makeSend(full);
        BleHandler.getInstance(getApplication()).sendMsg(send);


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stays -1 when the intent has no sportType.
     */
    private int sportType=-1;

    //----------------坐标
    private SensorManager mSensorManager;
    private Sensor mSensor;


    /**
     * Latest coordinates, written by the first fix and by each type 1 RunService broadcast, and
     * pushed onto every later map fix.
     */
    double m_Latitude;
    double m_Longitude;

    //------------基于加速度的动态更新地理位置------------------
    double[] Acc_Data = new double[100];
    int Acc_Data_index=0;
    /**
     * Set by onSensorChanged; the RunService receiver adds route points only while it is true.
     */
    Boolean UpdataLocationEnable=false;
    /**
     * Stays 0 until the first good location fix after activate, then becomes 1.
     */
    int m_loc_inited = 0;

    /**
     * Stores the acceleration magnitude sqrt(x²+y²+z²) in a 100-slot ring. Until sample 101 the
     * flag keeps its value. From then on, each sample is compared with slot (index+1)%100, which
     * holds the reading written 98 samples earlier, and a difference above 0.2 marks the device as
     * moving. For example, sample 101 lands in slot 0 and is compared with slot 2, written by
     * sample 3.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        float[] values = event.values;

        double value=Math.sqrt(
                values[0]*values[0]+
                        values[1]*values[1]+values[2]*values[2]);
        Acc_Data[Acc_Data_index%100] = value;
        Acc_Data_index++;
        if (Acc_Data_index>100)
        {
            if (Math.abs(value - Acc_Data[(Acc_Data_index+1)%100]) > 0.2f)
            {
                UpdataLocationEnable = true;
            } else {
                UpdataLocationEnable = false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
    //----------------坐标结束

    String sharePath="";
    /**
     * Inserts the bitmap into MediaStore images and records its file path so deleteFile can remove
     * it later, then offers the image through the system share chooser. Any exception on the way
     * is caught and only printed.
     */
    private void shares(Bitmap bitmap){

        try {
            ContentResolver cr = getApplicationContext().getContentResolver();
            Uri uri = Uri.parse(
                    MediaStore.Images.Media.insertImage(cr, bitmap, getString(R.string.app_name), getString(R.string.map)));

            sharePath=Utils.getRealPathFromURI(getApplicationContext(),uri);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, getTitle()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
