/*
 * Lists nearby Bluetooth devices and connects to the one the user taps. The activity registers
 * with SubObserver in onCreate and removes itself in onDestroy, and BleHandler.searchDev starts
 * each search. Results come back through update as code 700, a comma-separated string that is
 * parsed into msgList, and handler message 0 then sorts the list and refreshes the adapter.
 * Tapping an entry either connects to it, showing a progress dialog with a 30-second timeout that
 * restarts the search, or, when the "rec" extra is set, passes the name and MAC to recBle and
 * closes. It also prompts the user to turn on Bluetooth, grant fine location permission and enable
 * GPS.
 */
package com.zalderia.health.one;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gyf.immersionbar.ImmersionBar;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.DeviceListAdapter;
import com.zalderia.health.model.SearchDeviceBle;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.PermissionUtil;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DeviceListActivity extends BaseActivity implements Observer {

    private ListView listview;
    private List<SearchDeviceBle> msgList = new ArrayList<SearchDeviceBle>();
    private DeviceListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * rec picks the tap behaviour: false means connect here, true means hand the device to recBle
     * and close.
     */
    private boolean rec;

    /**
     * The Handler is created with no Looper argument, so it uses the looper of the thread building
     * the activity, which is the main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Message 0 redraws the list, but only while MyBleService.is_initiative_scan is true;
            // onDestroy clears that flag.
            if(msg.what == 0){
                if(adapter != null && MyBleService.is_initiative_scan) {
                    Collections.sort(msgList);
                    adapter.setDataChanged(msgList);
                }
            }else if(msg.what == 10){//超时未响应连接
                if(progressDialog != null && progressDialog.isShowing()){
                    if(!isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
                msgList.clear();
                handler.sendEmptyMessage(0);
                BleHandler.getInstance(_context).searchDev();
            }
            return false;
        }
    });

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a Map whose "key" value prints as an integer; anything else makes parseInt
        // throw.
        Map<String, Object> map = (Map<String, Object>) arg;
        int type = Integer.parseInt(map.get("key").toString());
        if (type == 700) {
            Log.e("顺序","10");
            msgList.clear();
            String str = map.get("msg").toString();
            Log.e("bbbb ==== ",str);
            // Each comma-separated entry is name_rssi, with an optional _mac on the end. For
            // example, "Ring_-60_AB" gives name Ring, rssi -60 and devMac AB. Entries with no "_"
            // or with only one part are skipped, and a non-numeric rssi throws.
            String[] ms = str.split(",");
            for(String m:ms){
                if(m.contains("_")){
                    String[] ss = m.split("_");
                    if(ss.length > 1) {
                        String name = ss[0];
                        int rssi = Integer.parseInt(ss[1]);
                        SearchDeviceBle s = new SearchDeviceBle();
                        s.setName(name);
                        s.setRssi(rssi);
                        if(ss.length > 2) {
                            s.setDevMac(ss[2]);
                        }
                        msgList.add(s);
                    }
                }
            }
            // The sort and the adapter update are done through message 0 rather than directly in
            // this method.
            handler.sendEmptyMessage(0);
        }else if(type == 101) {
            setRightEnable(true);
        }else if(type == 102){
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            msgList.clear();
            handler.removeMessages(10);
            handler.sendEmptyMessage(0);
            BleHandler.getInstance(_context).searchDev();
        }else if(type == 103){//连接成功
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            // On success the timeout is cancelled before finishing, so message 10 never fires
            // against a closed screen.
            handler.removeMessages(10);
            Tools.showAlert3(_context,getString(R.string.connect_success));
            finish();
        }else if(type == 104){//返回上一页
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GPS is checked on every resume, so coming back from settings with GPS still off shows
        // the prompt again.
        if(!isOpenGpsService(getApplicationContext())) {
            showLocation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog, removing the observer, cancelling the timeout and clearing
        // is_initiative_scan stop any later callback or message 0 from touching this activity's
        // views.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        SubObserver.getInstance().delObs(this);
        handler.removeMessages(10);
        MyBleService.is_initiative_scan = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_list);
        SubObserver.getInstance().addObs(this);
        if(NetTools.isMecare()){
            ImmersionBar.with(this) .statusBarDarkFont(true, 0.2f) .navigationBarDarkIcon(true, 0.2f).init();
        }else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        rec = getIntent().getBooleanExtra("rec",false);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without a Bluetooth adapter skip this prompt. OK asks for discoverable mode for
        // 200 seconds, and Android asks to turn Bluetooth on first if it is off.
        if (mBluetoothAdapter != null&&!mBluetoothAdapter.isEnabled()) {
            new MDAlertDialog.Builder(this)
                    .setHeight(0.21f)
                    .setWidth(0.7f)
                    .setTitleVisible(true)
                    .setTitleText(getString(R.string.prompt))
                    .setTitleTextColor(R.color.black_light)
                    .setContentText(getString(R.string.turn_on_bluetooth))
                    .setContentTextColor(R.color.black_light)
                    .setLeftButtonText(getString(R.string.cancel))
                    .setLeftButtonTextColor(R.color.gray)
                    .setRightButtonText(getString(R.string.ok))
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
                            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 200);
                            startActivity(discoverableIntent);
                        }
                    }).build().show();

        }

        // The stored boolean records that the permission has been requested before. If it was
        // asked before and no rationale is to be shown, the user is sent to settings through a
        // dialog. Otherwise the flag is saved and the permission is requested with code 1; for
        // example, on the first launch the flag is false, so the request is made.
        int mPermissionStatus = ContextCompat.checkSelfPermission(DeviceListActivity.this, ACCESS_FINE_LOCATION);
        //没给授权
        if (mPermissionStatus != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(DeviceListActivity.this,ACCESS_FINE_LOCATION)
                && Tools.readBoolean(ACCESS_FINE_LOCATION,DeviceListActivity.this,false)) {
                //没有给授权需要提醒
                showPermissionDialog();
            }else{
                System.out.println("chong-----------"+Tools.readBoolean(ACCESS_FINE_LOCATION,DeviceListActivity.this,false));
                Tools.saveBoolean(ACCESS_FINE_LOCATION,true,DeviceListActivity.this);
                requestPermissions(new String[]{ACCESS_FINE_LOCATION},1);
            }
        }

        changeTitle(getString(R.string.connect_equipment));
        // The search button empties the list, starts a new search and disables itself until code
        // 101 enables it again.
        showRightImage(R.drawable.activity_devicelist_search_icon, new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                msgList.clear();
                handler.sendEmptyMessage(0);
                BleHandler.getInstance(_context).searchDev();
                setRightEnable(false);
            }
        });
        showBack();

        listview = findViewById(R.id.listview);
        adapter = new DeviceListAdapter(_context, msgList);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Taps at positions beyond msgList, for example when the list has just been
                // cleared, are ignored.
                if(position >= msgList.size()){return;}
                String name = msgList.get(position).getName();
                String mac = msgList.get(position).getDevMac();
                int rssi = msgList.get(position).getRssi();
                if(!rec) {
                    // The BleHandler cache is cleared before connecting to the tapped device by
                    // its MAC address.
                    BleHandler.getInstance(_context).clearCache();
                    BleHandler.getInstance(_context).conBle(mac);
                    if(progressDialog == null) {
                        progressDialog = new ProgressDialog(DeviceListActivity.this);
                    }
                    // ProgressDialog.show returns a new indeterminate dialog that cannot be
                    // cancelled, and it replaces whatever progressDialog held before.
                    progressDialog = ProgressDialog.show(DeviceListActivity.this,
                            getString(R.string.prompt),
                            getString(R.string.bluetooth_is_connected), true, false);
                    // 30000 ms is the 30-second connection timeout handled by message 10.
                    handler.sendEmptyMessageDelayed(10,30000);
                }else{
                    BleHandler.getInstance(_context).recBle(name,mac);
                    finish();
                }
            }
        });
        // The first search starts right away, with the search button disabled until code 101
        // arrives.
        BleHandler.getInstance(_context).searchDev();
        setRightEnable(false);
    }

    /**
     * OK opens the app's permission settings through PermissionUtil; Cancel only closes the
     * dialog.
     */
    private void showPermissionDialog(){
        new MDAlertDialog.Builder(this)
                .setHeight(0.21f)
                .setWidth(0.7f)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.permission_prompt))
                .setTitleTextColor(R.color.black)
                .setContentText(getString(R.string.permission_content))
                .setContentTextColor(R.color.black_light)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonTextColor(R.color.gray)
                .setRightButtonText(getString(R.string.ok))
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
                        PermissionUtil.gotoPermission(DeviceListActivity.this);
                    }
                }).build().show();
    }

    /**
     * 检查GPS是否打开
     *
     * @param context
     * @return true 表示开启
     */
    public static boolean isOpenGpsService(Context context) {
        // A null context or a missing LocationManager counts as off, and only the GPS provider is
        // checked.
        if (context != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null ? locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
        }

        return false;
    }

    /**
     * The positive button opens the system location-source settings in a new task; cancelling just
     * closes the dialog.
     */
    public void showLocation() {
        //未开启位置信息GPS
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(this.getString(R.string.gpsNotOpen));
        builder.setMessage(getString(R.string.gpsTip));
        //点击button跳转到地理服务设置页面
        builder.setPositiveButton(getString(R.string.goSetting), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DeviceListActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton(this.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
