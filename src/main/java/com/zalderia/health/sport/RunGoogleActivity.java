/*
 * Runs the screen for a GPS workout, both live and as a replay, drawing the route on an AMap view
 * and on a Google map fragment at the same time. onCreate builds the views, starts RunService and
 * asks for the Google map. onMapReady then wires the start/stop button and either starts a new
 * RunInfo with location tracking or loads a saved route by its listUuid and redraws it. During a
 * run, RunService broadcasts positions and time ticks that drive addPoint, addPointGoogle,
 * makeLine and makeTime, while heart frames arrive by broadcast or through SubObserver. Stopping
 * notifies the service and the BLE device, saves the run and both point lists, and closes the
 * screen.
 */
package com.zalderia.health.sport;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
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
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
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

public class RunGoogleActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, Observer, SensorEventListener, OnMapReadyCallback {

    /**
     * The same Intent is reused for every command to RunService; its "run" extra is overwritten
     * with 1 to start and 2 to stop before each broadcast.
     */
    private Intent intentSend = new Intent("com.health.RunService.Send");

    TextView runtime, kmlal, heardlal, sdlal, pslal, kllal, gpslal;

    MapView mMapView = null;

    AMap aMap;
    Button runBtn;
    boolean isRun = false;
    /**
     * The AMap route points, in arrival order; saveAction stores them under runInfo.listUuid, and
     * onMapReady reads them back when a saved run is replayed.
     */
    List<LatLng> plist = new ArrayList<LatLng>();
    //谷歌
    List<com.google.android.gms.maps.model.LatLng> googlePlist = new ArrayList<com.google.android.gms.maps.model.LatLng>();

    /**
     * Holds the run being recorded or replayed. It is null until onMapReady runs, so the heart
     * handlers check it before averaging into it.
     */
    RunInfo runInfo;
    /**
     * Last accepted AMap point, used to skip duplicates and to measure the distance step to the
     * next point.
     */
    LatLng lastPoint;
    //谷歌
    com.google.android.gms.maps.model.LatLng lastPointGoogle;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * Ring buffer of the last 100 acceleration magnitudes, filled by onSensorChanged;
     * Acc_Data_index counts every sample and is taken modulo 100 to pick a slot.
     */
    double[] Acc_Data = new double[100];
    int Acc_Data_index = 0;
    /**
     * Set by onSensorChanged. The service's position broadcasts are added to the route only while
     * this is true.
     */
    Boolean UpdataLocationEnable = false;
    private ScreenRecorder.MyBinder myBinder;
    private int over44;
    private int sportType = -1;

    // 定位sdk
    LocationSource.OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;

    // 谷歌
    private GoogleMap mGoogleMap;

    /**
     * Latest coordinates, set by the first AMap fix and by every type-1 position broadcast from
     * RunService; onLocationChanged writes them onto later fixes.
     */
    double m_Latitude;
    double m_Longitude;
    /**
     * 0 until the first AMap fix has centred the Google map, then 1; activate resets it to 0 when
     * it creates a new location client.
     */
    int m_loc_inited = 0;

    // 为1时，设备断开连接后关闭页面
    private int fromActivity;

    @Override
    public void update(Observable o, Object arg) {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) arg;
        // The observer payload is a map whose "key" entry picks the event; a missing key or one
        // that is not an integer throws here.
        int key = Integer.parseInt(map.get("key").toString());
        if (key == 1) {
            byte[] heard = (byte[]) map.get("");
            // Only frames whose first two bytes match this pattern are handled. Byte 4 is then
            // read as an unsigned 0–255 value and shown as the heart reading.
            if (heard[0] == 6 && heard[1] == 1) {

                int ht = ((heard[4] & 0xff));
                if (runInfo != null) {
                    if (runInfo.heartTimes == 0) {
                        runInfo.heartTimes = ht;
                    } else {
                        // Folds the new reading into a running integer average. For example, a
                        // stored 80 and a new 91 give (80 + 91) / 2 = 85; the first reading is
                        // stored as is because 0 means none yet.
                        runInfo.heartTimes = (runInfo.heartTimes + ht) / 2;
                    }
                }

                heardlal.setText(getString(R.string.heart) + ":" + ht);
            }
        } else if (key == 103 || key == 105) {
            if (!BleHandler.iscon) {
                if (fromActivity == 1) {
                    finish();
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 心跳
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("heart.intent.action".equals(intent.getAction())) {
                byte[] heard = intent.getByteArrayExtra("");
                // A broadcast without the byte extra is ignored, so the index reads below never
                // see null.
                if (heard == null) {
                    return;
                }
                if (heard[0] == 6 && heard[1] == 1) {

                    int ht = ((heard[4] & 0xff));
                    if (runInfo != null) {
                        if (runInfo.heartTimes == 0) {
                            runInfo.heartTimes = ht;
                        } else {
                            runInfo.heartTimes = (runInfo.heartTimes + ht) / 2;
                        }
                    }

                    heardlal.setText(getString(R.string.heart) + ":" + ht);
                }
            } else if ("sports.close".equals(intent.getAction())) {
                finish();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_google);

        changeTitle(getString(R.string.map));
        showBack();
        SubObserver.getInstance().addObs(this);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // A sportType of -1 means none was given, which makes openALL and closeALL send their
        // generic payloads instead of the sport-specific ones.
        sportType = getIntent().getIntExtra("sportType", -1);
        fromActivity = getIntent().getIntExtra("from", 0);
        // Read from stored settings with a default of 1. Together with sportType, it chooses which
        // BLE payload openALL and closeALL send.
        over44 = Tools.readInt("over44", this, 1);

        runBtn = findViewById(R.id.runBtn);
        runtime = findViewById(R.id.runtime);
        kmlal = findViewById(R.id.kmlal);
        heardlal = findViewById(R.id.heardlal);
        heardlal.setText(getString(R.string.heart) + ":" + "0");
        sdlal = findViewById(R.id.sdlal);
        pslal = findViewById(R.id.pslal);
        kllal = findViewById(R.id.kllal);
        gpslal = findViewById(R.id.gpslal);
        pslal.setText("0'0\"");


        Intent serviceIntent = new Intent(RunGoogleActivity.this, RunService.class);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The service is started before any button press, so it is already running when the start
        // and stop broadcasts are sent.
        startService(serviceIntent);

        // 谷歌地图
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.google_map);

        // The button listener, run setup and service receiver are all installed in onMapReady,
        // because they use mGoogleMap, which exists only after this callback.
        mapFragment.getMapAsync(this);
        mMapView = findViewById(R.id.map);
        // MapView needs onCreate with the saved state before getMap is called; onDestroy later
        // calls mMapView.onDestroy to match.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mMapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);

        if (getString(R.string.lan).equals("")) {
            aMap.setMapLanguage("");
        } else {
            aMap.setMapLanguage("");
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));

        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {

            @Override
            public void onClick(View view) {
                // Takes a screenshot of the window and hands it to the system share sheet.
                Share();
            }
        });

        // 注册心跳监听
        IntentFilter itf = new IntentFilter();
        itf.addAction("heart.intent.action");
        itf.addAction("sports.close");
        registerAppReceiver(receiver, itf);

    }

    //谷歌地图
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // If neither location permission is granted, the method returns here: no button listener
        // is set, runInfo stays null and runRev never registers for service broadcasts.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        runBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Starting a run: tell RunService to start, send the BLE start payload, then send
                // the heart command about 500 ms later from a background thread so the sleep does
                // not block the UI thread.
                if (!isRun) {
                    isRun = !isRun;
                    runBtn.setText(getString(R.string.end));
                    intentSend.putExtra("run", 1);
                    sendBroadcast(intentSend);
                    openALL();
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
                                    // openHeart touches UI-owned objects, so it is posted back to
                                    // the main thread.
                                    openHeart();
                                }
                            });
                        }
                    }).start();

                } else {
                    // Pressing while a run is active asks for confirmation; only the right button
                    // calls stopRun, which saves the run and closes the screen.
                    new MDAlertDialog.Builder(RunGoogleActivity.this).setHeight(0.21f)
                            .setWidth(0.7f).setTitleVisible(true)
                            .setTitleText(getString(R.string.prompt))
                            .setTitleTextColor(R.color.black_light)
                            .setContentText(getString(R.string.is_stop))
                            .setContentTextColor(R.color.black_light)
                            .setLeftButtonText(getString(R.string.cancel))
                            .setLeftButtonTextColor(R.color.gray)
                            .setRightButtonText(getString(R.string.stop))
                            .setRightButtonTextColor(R.color.black_light)
                            .setTitleTextSize(16).setContentTextSize(14).setButtonTextSize(14)
                            .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                                @Override
                                public void clickLeftButton(MDAlertDialog dialog,
                                                            View view) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void clickRightButton(MDAlertDialog dialog,
                                                             View view) {
                                    stopRun();
                                    dialog.dismiss();
                                }
                            }).build().show();

                }
            }
        });

        // A RunInfo passed in the Intent means a saved run is being viewed, so the button is
        // hidden and the stored routes are drawn. Without one, a new run is created and live
        // tracking is enabled.
        runInfo = (RunInfo) getIntent().getSerializableExtra("runInfo");
        if (runInfo == null) {
            runBtn.setVisibility(View.VISIBLE);
            runInfo = new RunInfo();
            runInfo.type = sportType;
            // Makes this activity the AMap location source; AMap then calls activate, which
            // creates the location client whose fixes reach onLocationChanged.
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        } else {
            runBtn.setVisibility(View.GONE);
            gpslal.setVisibility(View.GONE);
            // Both point lists are loaded by the same listUuid that saveAction used to write them.
            plist.addAll(Tools.readRunMsg(runInfo.listUuid, this));
            //谷歌
            googlePlist.addAll(Tools.readRunMsgGoolge(runInfo.listUuid, this));

            makeLine();
            makeTime();
            // With stored points, the camera goes to the first point, and start and end markers
            // are placed on the first and last points. With none, live location is enabled so the
            // map still centres on the user.
            if (plist.size() > 0) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(plist.get(0), 17));
                makePoint(plist.get(0), 0);
                makePoint(plist.get(plist.size() - 1), 1);
            } else {
                aMap.setLocationSource(this);// 设置定位监听
                aMap.setMyLocationEnabled(true);
            }
            //谷歌
            if (googlePlist.size() > 0) {
                mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(googlePlist.get(0), 17));
                makePointGoogle(googlePlist.get(0), 0);
                makePointGoogle(googlePlist.get(googlePlist.size() - 1), 1);
            }

            // 隐藏缩放控件
            try {
                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                aMap.getUiSettings().setZoomControlsEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            heardlal.setText(getString(R.string.heart) + ":" + runInfo.heartTimes);
        }

        // Registered for service broadcasts in both modes, so time ticks still reach makeTime
        // while a saved run is shown.
        runRev();
    }

    public void Share() {
        try {
            // Removes the image from the previous share, if any, before a new one is made.
            deleteFile();
            Bitmap bitmap = Utils.windowShot(this);
            if (bitmap != null) {
                shares(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request code 1 with an OK result only. From Android O on, the bitmap comes from
        // a media projection held by the ScreenRecorder binder, binding the service first if
        // needed. On older versions the result data is used directly.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (myBinder != null) {
                        Bitmap bitmap = Utils.getBitmap(RunGoogleActivity.this, myBinder.getMediaProjection());
                        if (bitmap != null) {
                            shares(bitmap);
                        } else {
                            Toast.makeText(RunGoogleActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(RunGoogleActivity.this, ScreenRecorder.class);
                        intent.putExtra("code", resultCode);
                        intent.putExtra("data", data);
                        // The capture continues asynchronously in
                        // recorderConnection.onServiceConnected once the bind completes.
                        bindService(intent, recorderConnection, Context.BIND_AUTO_CREATE);
                    }

                } else {
                    Bitmap bitmap = Utils.getBitmap(this, resultCode, data);
                    if (bitmap != null) {
                        shares(bitmap);
                    } else {
                        Toast.makeText(RunGoogleActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    private ServiceConnection recorderConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Keeping the binder lets later shares skip the bind, and it is what onDestroy checks
            // before unbinding.
            myBinder = (ScreenRecorder.MyBinder) service;
            Bitmap bitmap = Utils.getBitmap(RunGoogleActivity.this, myBinder.getMediaProjection());
            if (bitmap != null) {
                shares(bitmap);
            } else {
                Toast.makeText(RunGoogleActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Returns true only when a context and a LocationManager are available and the GPS provider is
     * enabled; every other case gives false.
     */
    public static boolean isOpenGpsService(Context cxt) {
        if (cxt != null) {
            LocationManager locationManager = (LocationManager) cxt
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean bOpenGps = false;
            if (locationManager != null) {
                bOpenGps = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            if (bOpenGps) {
                return true;
            }

        }
        return false;
    }

    /**
     * Offers the location settings screen. Cancelling closes the activity, so a run cannot
     * continue without GPS being switched on.
     */
    public void showLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.gpsNotOpen));
        builder.setMessage(getString(R.string.gpsTip));
        builder.setPositiveButton(getString(R.string.goSetting),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // 转到手机设置界面，用户设置GPS
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);

                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.create().show();
    }

    @Override
    public void backAction() {
        // During a run, leaving needs the same stop confirmation as the run button; otherwise the
        // screen just closes.
        if (isRun) {
            new MDAlertDialog.Builder(this).setHeight(0.21f).setWidth(0.7f).setTitleVisible(true)
                    .setTitleText(getString(R.string.prompt)).setTitleTextColor(R.color.black_light)
                    .setContentText(getString(R.string.is_stop)).setContentTextColor(R.color.black_light)
                    .setLeftButtonText(getString(R.string.cancel)).setLeftButtonTextColor(R.color.gray)
                    .setRightButtonText(getString(R.string.stop)).setRightButtonTextColor(R.color.black_light)
                    .setTitleTextSize(16).setContentTextSize(14).setButtonTextSize(14)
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
                    }).build().show();
        } else {
            finish();
        }
    }

    /**
     * The order matters: the service is told to stop, the BLE device gets the stop payload, then
     * the run and both routes are saved before the screen closes.
     */
    public void stopRun() {
        isRun = !isRun;
        runBtn.setText(getString(R.string.start));
        intentSend.putExtra("run", 2);
        sendBroadcast(intentSend);
        closeALL();
        saveAction();
        finish();
    }

    public void saveAction() {
        // The run record and both point lists are written under the same runInfo.listUuid, which
        // onMapReady later uses to read the lists back.
        Tools.addRun(runInfo, this);
        Tools.addRunMsg(plist, runInfo.listUuid, this);
        Tools.addRunMsgGoogle(googlePlist, runInfo.listUuid, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBinder != null) {
            unbindService(recorderConnection);
        }

        // The stop command is sent again on every destroy, so the service is told to stop even
        // when the screen closes without stopRun.
        intentSend.putExtra("run", 2);
        sendBroadcast(intentSend);

        // isRegister is set only by runRev, which onMapReady can skip when permissions are
        // missing.
        if (isRegister) {
            unregisterReceiver(broadcastReceiver);
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        // Also sends the BLE stop payload, so closing the screen ends the device session in all
        // cases.
        closeALL();
        mMapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        mSensorManager.unregisterListener(this);
        SubObserver.getInstance().delObs(this);

        // Removes the last shared screenshot from MediaStore and from disk.
        deleteFile();
    }

    private void deleteFile() {
        // An empty sharePath means nothing has been shared since the last cleanup.
        if (!sharePath.equals("")) {
            String where = MediaStore.Images.Media.DATA + "=?";
            // The image is deleted through the content resolver by its file path as well as from
            // the file system, so it is removed from both.
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{sharePath});
            Utils.deleteFile(sharePath);
            sharePath = "";
        }
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are handled only while AMap has an active listener from activate, and only when
        // the error code is 0; other fixes are only logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                // On the first good fix, the stored coordinates are set, a marker is placed on the
                // Google map and its camera is centred there at zoom 17 with a 25° tilt.
                if (m_loc_inited == 0) {
                    m_Latitude = amapLocation.getLatitude();
                    m_Longitude = amapLocation.getLongitude();
                    m_loc_inited = 1;
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new com.google.android.gms.maps.model.LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())).zoom(17).bearing(0).tilt(25)
                            .build();
                    com.google.android.gms.maps.model.LatLng google = new com.google.android.gms.maps.model.LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    mGoogleMap.addMarker(new MarkerOptions()
                            .position(google)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                    getResources(), R.mipmap.run_icon4))));
                    mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory
                            .newCameraPosition(cameraPosition));

                } else {
                    // Later fixes are given the stored coordinates, which RunService's position
                    // broadcasts keep updating, so the AMap location dot follows the service's
                    // positions.
                    amapLocation.setLatitude(m_Latitude);
                    amapLocation.setLongitude(m_Longitude);
                }
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                changeGPS(amapLocation.getAccuracy());

            } else {
                String errText = "" + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The accelerometer is registered here on every resume; it is unregistered only in
        // onDestroy.
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_GAME);
        // The GPS prompt appears on every resume while GPS is off.
        if (!isOpenGpsService(getApplicationContext())) {
            showLocation();
            return;
        }
    }


    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is created only once while active; deactivate destroys it and sets it to
        // null, so a later activate builds a new one and recentres.
        if (mlocationClient == null) {

            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);

            // 设置为高精度定位模式
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
            // Clearing the flag means the first fix from the new client recentres the Google map
            // again.
            m_Longitude = 0;
            m_Latitude = 0;
            m_loc_inited = 0;

        }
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

    private boolean isRegister = false;
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Type 1 carries a position from RunService and type 2 a time tick; any other value is
            // ignored.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                double latitude = intent.getDoubleExtra("pointx", 0);
                double longitude = intent.getDoubleExtra("pointy", 0);
                float accuracy = intent.getFloatExtra("accuracy", 0.0f);
                m_Latitude = latitude;
                m_Longitude = longitude;
                // A point is added only while the accelerometer reports movement and the reported
                // accuracy is below 300. The GPS label is updated either way.
                if (UpdataLocationEnable && accuracy < 300) {
                    LatLng point = new LatLng(latitude, longitude);
                    //谷歌地图
                    com.google.android.gms.maps.model.LatLng google = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
                    addPoint(point);
                    addPointGoogle(google);
                }

                changeGPS(accuracy);

            } else if (type == 2) {
                try {
                    // When the product supplies real exercise data, time and heart rate are read
                    // from stored strings. Otherwise each tick adds one to runTime. A parse
                    // failure is caught, and makeTime still runs.
                    if (ProductUtil.isHasRealExerciseData(RunGoogleActivity.this)) {
                        runInfo.runTime = Integer.parseInt(
                                Tools.readString("sportsrecordTime", RunGoogleActivity.this, "0"));
                        runInfo.heartTimes = Integer.parseInt(
                                Tools.readString("sportsHeart", RunGoogleActivity.this, "0"));

                        heardlal.setText(getString(R.string.heart) + ":" + runInfo.heartTimes);
                    } else {
                        runInfo.runTime++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                makeTime();
            }

        }
    };

    public void runRev() {
        IntentFilter itf = new IntentFilter();
        itf.addAction("com.health.RunService.Rev");
        registerAppReceiver(broadcastReceiver, itf);
        isRegister = true;
    }

    private Intent registerAppReceiver(BroadcastReceiver br, IntentFilter filter) {
        // From Android 13 (Tiramisu) on, receivers must be registered as exported or not exported;
        // not exported limits them to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return registerReceiver(br, filter);
    }

    public void changeGPS(float accuracy) {
        // Accuracy 0 or below counts as no GPS, 300 or more as bad, and anything between as good;
        // so 150 shows good and 500 shows bad.
        if (accuracy > 0) {
            if (accuracy >= 800) {
                gpslal.setText(getString(R.string.gps_bad));
            } else if (accuracy >= 300) {
                gpslal.setText(getString(R.string.gps_bad));
            } else {
                gpslal.setText(getString(R.string.gps_good));
            }
        } else {
            gpslal.setText(getString(R.string.gps_none));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through backAction so an active run asks for confirmation; the method
        // returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
        }
        return false;
    }

    public void makeTime() {
        String hs = "";
        // Splits the seconds into h:mm:ss. For example, 3725 gives second 5, minute (3720/60) % 60
        // = 2 and hour (3725 − 5 − 120) / 3600 = 1, shown as "01:02:05". An hour of 10 or more is
        // shown without padding.
        int second = runInfo.runTime % 60;
        int minute = ((runInfo.runTime - second) / 60) % 60;
        int hour = (runInfo.runTime - second - minute * 60) / 3600;
        if (second < 10) {
            hs = ":0" + second;
        } else {
            hs = ":" + second;
        }

        if (minute < 10) {
            hs = ":0" + minute + hs;
        } else {
            hs = ":" + minute + hs;
        }

        if (hour < 10) {
            hs = "0" + hour + hs;
        } else {
            hs = hour + hs;
        }
        runtime.setText(hs);
    }

    public void addPoint(LatLng point) {
        // A (0, 0) point is treated as no fix, which is also what a broadcast without coordinate
        // extras produces.
        if (point.latitude == 0 && point.longitude == 0) {
            return;
        }
        // The first point becomes its own predecessor, so its distance step is zero; a point equal
        // to the previous one is dropped without touching the distance or the list.
        if (lastPoint == null) {
            lastPoint = new LatLng(point.latitude, point.longitude);
        } else if (lastPoint.latitude == point.latitude && lastPoint.longitude == point.longitude) {
            return;
        }

        try {
            // With real exercise data, the total distance is read from storage. Otherwise the step
            // from the last point, divided by 1000, is added to desSize, which is shown as km.
            if (ProductUtil.isHasRealExerciseData(this)) {
                runInfo.desSize = (float) Double.parseDouble(
                        Tools.readString("sportsRealDistance", this, "0"));
            } else {
                runInfo.desSize += (float) LocationUtils.getDistance(point.latitude, point.longitude,
                        lastPoint.latitude, lastPoint.longitude) / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        if (Tools.readUnit(1, this) == 1) {
            // In mile mode the km total is divided by 1.609344; for example, 5.00 km shows as
            // 3.11.
            kmlal.setText(df.format(runInfo.desSize / 1.609344f) + getString(R.string.mile));
        } else {
            kmlal.setText(df.format(runInfo.desSize) + getString(R.string.km));
        }
        plist.add(point);
        makeLine();
        // The new point becomes the base for the next step only after it has been stored and
        // drawn.
        lastPoint = new LatLng(point.latitude, point.longitude);
    }

    //谷歌地图
    public void addPointGoogle(com.google.android.gms.maps.model.LatLng google) {

        // Follows the same zero and duplicate rules as addPoint, but leaves desSize unchanged; it
        // only refreshes the distance label and extends the Google list.
        if (google.latitude == 0 && google.longitude == 0) {
            return;
        }
        if (lastPointGoogle == null) {
            lastPointGoogle = new com.google.android.gms.maps.model.LatLng(google.latitude, google.longitude);
        } else if (lastPointGoogle.latitude == google.latitude && lastPointGoogle.longitude == google.longitude) {
            return;
        }
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        if (Tools.readUnit(1, this) == 1) {

            kmlal.setText(df.format(runInfo.desSize / 1.609344f) + getString(R.string.mile));
        } else {

            kmlal.setText(df.format(runInfo.desSize) + getString(R.string.km));
        }
        googlePlist.add(google);
        makeLine();
        lastPointGoogle = new com.google.android.gms.maps.model.LatLng(google.latitude, google.longitude);
    }

    public void makeLine() {
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        if (Tools.readUnit(1, this) == 1) {
            kmlal.setText(df.format(runInfo.desSize / 1.609344f) + getString(R.string.mile));
        } else {
            kmlal.setText(df.format(runInfo.desSize) + getString(R.string.km));
        }
        // makeKmh is expected to refresh kmh and ps from the run's distance and time before they
        // are shown.
        runInfo.makeKmh();
        if (Tools.readUnit(1, this) == 1) {
            sdlal.setText(df.format(runInfo.kmh / 1.609344f) + "mile/h");
        } else {
            sdlal.setText(df.format(runInfo.kmh) + "");
        }

        pslal.setText(runInfo.ps);
        // Calories are estimated as km × 60 × 1.036, truncated; for example, 5 km gives 310 kcal.
        kllal.setText((int) (runInfo.desSize * 60 * 1.036) + "kcal");

        // A line needs at least two AMap points. Each call adds a new polyline built from the
        // whole list to each map, and the Google line uses googlePlist whatever its size.
        if (plist.size() > 1) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(plist);
            polylineOptions.width(15f);
            polylineOptions.color(Color.RED);
            aMap.addPolyline(polylineOptions);

            //谷歌
            com.google.android.gms.maps.model.PolylineOptions googlePolylineOptions = new com.google.android.gms.maps.model.PolylineOptions();
            googlePolylineOptions.addAll(googlePlist);
            googlePolylineOptions.width(15f);
            googlePolylineOptions.color(Color.RED);
            mGoogleMap.addPolyline(googlePolylineOptions);
        }
    }

    public void makePoint(LatLng point, int tag) {
        // Tag 0 places the start icon; any other tag places the end icon.
        if (tag == 0) {
            //定位开始
            aMap.addMarker(new com.amap.api.maps.model.MarkerOptions()
                    .position(point)
                    .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            getResources(), R.mipmap.run_icon3))).draggable(true));
        } else {
            //结束
            aMap.addMarker(new com.amap.api.maps.model.MarkerOptions()
                    .position(point)
                    .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            getResources(), R.mipmap.run_icon4))).draggable(true));
        }
    }

    //谷歌
    public void makePointGoogle(com.google.android.gms.maps.model.LatLng point, int tag) {
        if (tag == 0) {
            //定位开始
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            getResources(), R.mipmap.run_icon3))).draggable(true));
        } else {
            //结束
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            getResources(), R.mipmap.run_icon4))).draggable(true));
        }
    }

    /**
     * The payload sent to the BLE device depends on the settings: when over44 is 1 and a sportType
     * was given, a sport-specific payload carrying that type goes out; otherwise a fixed generic
     * one does. Tools.makeSend wraps either before sending.
     */
    public void openALL() {
        byte[] str = new byte[]{0x03, 0x09, (byte) 0xFF, 0x00, 0x01};
        byte[] send = null;

        if (over44 == 1 && sportType != -1) {
            str = new byte[]{0x03, 0x0c, 0x01, (byte) sportType};
            send = Tools.makeSend(str);
            BleHandler.getInstance(getApplication()).sendMsg(send);
        } else {
            send = Tools.makeSend(str);
            BleHandler.getInstance(getApplication()).sendMsg(send);
        }


    }

    /**
     * Mirrors openALL with the stop payloads; it is called from both stopRun and onDestroy.
     */
    public void closeALL() {
        byte[] str = new byte[]{0x03, 0x09, (byte) 0xFF, 0x00, 0x00};
        byte[] send = null;
        if (over44 == 1 && sportType != -1) {
            str = new byte[]{0x03, 0x0c, 0x00, (byte) sportType};
            send = Tools.makeSend(str);
            BleHandler.getInstance(getApplication()).sendMsg(send);
        } else {
            send = Tools.makeSend(str);
            BleHandler.getInstance(getApplication()).sendMsg(send);
        }
    }

    public void openHeart() {
        byte[] str = new byte[]{0x03, 0x0F, 0x01};
        byte[] send = Tools.makeSend(str);

        BleHandler.getInstance(getApplication()).sendMsg(send);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float axis_x = event.values[0];
        float axis_y = event.values[1];
        float axis_z = event.values[2];

        // The magnitude of the acceleration vector; at rest it is close to the gravity value
        // whatever the phone's orientation.
        double value = Math.sqrt(axis_x * axis_x + axis_y * axis_y + axis_z
                * axis_z);

        Acc_Data[Acc_Data_index % 100] = value;
        Acc_Data_index++;

        // Once more than 100 samples have been seen, the newest is compared with the slot two
        // ahead of the one just written, which holds the sample taken 98 readings earlier. A
        // difference above 0.2 turns route recording on, and anything smaller turns it off.
        if (Acc_Data_index > 100) {
            if (Math.abs(value - Acc_Data[(Acc_Data_index + 1) % 100]) > 0.2f
                    ) {
                UpdataLocationEnable = true;
            } else {
                UpdataLocationEnable = false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d("vhen", "" + accuracy);
    }

    /**
     * Path of the last shared screenshot; deleteFile removes that image and resets the path to
     * empty.
     */
    String sharePath = "";

    /**
     * 分享
     *
     * @param bp
     */
    private void shares(Bitmap bp) {
        try {
            // The bitmap is inserted into the shared image store, and its file path is kept so
            // deleteFile can remove it later. A failed insert leads to an exception that is caught
            // below, so no share sheet appears.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bp, getString(R.string.app_name),
                    getString(R.string.map)));
            sharePath = Utils.getRealPathFromURI(getApplicationContext(),uri);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            // The chooser lets the user pick the target app; the image is passed as a stream extra
            // with an image MIME type.
            startActivity(Intent.createChooser(shareIntent, getTitle()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
