/*
 * Drives a firmware recovery upload to a Bluetooth device through the DFU library's DfuService,
 * showing progress and keeping the screen awake. A target device comes from one of three places:
 * intent extras, which start the upload at once; the device held by BleHandler, but only in
 * auto-upgrade mode; or a DfuInfoBean event received over EventBus after the device list is
 * opened. onUploadClicked builds and starts the transfer, and mDfuProgressListener then reports
 * each stage. Those reports update the dialog title and, through the handler, the number bar. On
 * completion the screen reports the result to the server, reconnects the device and finishes; on
 * an error in auto-upgrade mode it restarts the upload up to three times.
 * HealthApplication.isUpgradeing stays true for the whole life of the screen.
 */
package com.zalderia.health.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.dfu.scanner.DfuService;
import com.zalderia.health.event.DfuInfoBean;
import com.zalderia.health.one.DeviceListActivity;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.bean.UpgradeBean;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import java.util.HashMap;
import java.util.Map;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecoveryActivity extends BaseActivity {


    /**
     * 选择 zip 压缩包
     */
    private static final int SELECT_FILE_REQ = 1;

    private static final String PREFS_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_DEVICE_NAME";
    private static final String PREFS_FILE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_NAME";
    private static final String PREFS_FILE_TYPE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_TYPE";
    private static final String PREFS_FILE_SIZE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_SIZE";

    /**
     * What value marks a progress message; the listener puts the percent in obj and the handler
     * moves it onto the number bar.
     */
    private static final int UPDATA =1001;

    private Uri mFileStreamUri;
    private Dialog mLoading;
    private String mFilePath;
    private int mFileType;
    private boolean mResumed;
    private int mFileTypeTmp;
    private NumberProgressBar numberbar;
    /**
     * Counts automatic restarts after errors; onError stops restarting once this reaches 3.
     */
    private int retries = 0;
    private String mSelectedDeviceMac,mSelectedDeviceName;
    TextView findtxt;

    /**
     * Request code 1, which is the case that onRequestPermissionsResult matches.
     */
    private static int REQUEST_EXTERNAL_STORAGE = 1;

    PowerManager pManager;
    PowerManager. WakeLock mWakeLock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);

        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view), R.color.around_in_2);
        }
        // Cleared again in onDestroy, so the flag covers exactly the lifetime of this screen.
        HealthApplication.isUpgradeing = true;
        // Paired with the unregister call in onDestroy; until then, DFU callbacks for this context
        // reach mDfuProgressListener.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);

        // Needed for onDfuInfoData to receive device selections; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            String[] mPermissionList = new String[]
                    {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, mPermissionList, REQUEST_EXTERNAL_STORAGE);
            }
        }
        changeTitle(getString(R.string.firmware_recovery));
        showBack();
        BleHandler.getInstance(_context).recDevice = null;
        LinearLayout seldev = findViewById(R.id.seldev);
        seldev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "rec" extra is set to true when the device list is opened from here; this
                // screen learns of a device through onDfuInfoData events, which fill
                // mSelectedDeviceMac and mSelectedDeviceName.
                Intent intent = new Intent(_context, DeviceListActivity.class);
                intent.putExtra("rec", true);
                startActivity(intent);

            }
        });
        numberbar = findViewById(R.id.numberbar);
        findtxt = findViewById(R.id.findtxt);
        TextView rectxt = findViewById(R.id.rectxt);

        rectxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual upload needs a selected device name; without one the user only gets the
                // name tip alert.
                if (mSelectedDeviceName!=null&&mSelectedDeviceName.toLowerCase().contains("")) {
                    numberbar.setVisibility(View.VISIBLE);
                    onUploadClicked();



                }else{
                    Tools.showAlert3(RecoveryActivity.this,getString(R.string.v2_setting_recovery_name_tip));
                }

            }
        });




        // On API 23 and later, asks for both storage permissions whenever write access has not yet
        // been granted.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                !=PackageManager.PERMISSION_GRANTED)) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ,Manifest.permission.READ_EXTERNAL_STORAGE
            },REQUEST_EXTERNAL_STORAGE);

        }


        // A "mac" extra means the caller has already picked the device, so the upgrading dialog is
        // shown and the upload starts without any user action.
        if(getIntent()!=null&&getIntent().getStringExtra("mac")!=null){
            mLoading = DialogUtils.createUpgradingDialog(this);
            mLoading.show();
            System.out.println(""+getIntent().getStringExtra("mac")+":"+getIntent().getStringExtra("name"));
            mSelectedDeviceMac = getIntent().getStringExtra("mac");
            mSelectedDeviceName = getIntent().getStringExtra("name");
            findtxt.setText(mSelectedDeviceName);
            numberbar.setVisibility(View.VISIBLE);
            onUploadClicked();
        }else{
            // Without extras, falls back to the device currently held by BleHandler; its name is
            // always shown, but an upload starts only when MyBleService.is_auto_upgrade is set.
            BluetoothDevice device = BleHandler.getInstance(this).myDevice;
            if(device!=null&&device.getName()!=null){
                findtxt.setText(device.getName());
                if(MyBleService.is_auto_upgrade&&  device.getName().toLowerCase().contains("")) {
                    mLoading = DialogUtils.createUpgradingDialog(this);
                    mLoading.show();

                    System.out.println("" + device.getAddress() + ":" + device.getName());
                    mSelectedDeviceMac = device.getAddress();
                    mSelectedDeviceName = device.getName();

                    numberbar.setVisibility(View.VISIBLE);
                    onUploadClicked();
                }
            }
        }
        }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void onResume() {
        super.onResume();
        pManager = ((PowerManager) RecoveryActivity.this.getSystemService(POWER_SERVICE));
        // A bright-screen wake lock is taken on each resume and released in onPause;
        // ON_AFTER_RELEASE lets the screen stay on briefly after the release.
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "softup");

        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mWakeLock!=null){
            mWakeLock.release();
        }
    }

    /**
     * Listener callbacks post progress here, so the number bar is always updated on the main
     * thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==UPDATA){
                // The percent arrives as a boxed Integer in obj and is unboxed here.
                int progress = (int) msg.obj;
                numberbar.setProgress(progress);
            }
        }
    };


    @Subscribe
    public void onDfuInfoData(DfuInfoBean dfuInfoBean) {
        Log.e("","onDfuInfoData "+dfuInfoBean);
        // Overwrites whichever device was chosen before, so a later upload targets the latest
        // selection.
        mSelectedDeviceMac = dfuInfoBean.dfuDeviceMac;
        mSelectedDeviceName = dfuInfoBean.dfuDeviceName;
        findtxt.setText(mSelectedDeviceName);
    }

    public void openFile() {
        // Opens a picker limited to openable zip files; the result returns to onActivityResult
        // under SELECT_FILE_REQ.
        final Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.setType("application/zip");
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(fileIntent, SELECT_FILE_REQ);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        EventBus.getDefault().unregister(this);
        HealthApplication.isUpgradeing = false;
    }

    public void onUploadClicked() {
        // The value goes through a string and back, so it stays 12, and the catch fallback gives
        // the same number.
        int numberOfPackets = 12;
        final String fileNbrStr = String.valueOf(numberOfPackets);
        try {
            numberOfPackets = Integer.parseInt(fileNbrStr);
        } catch (final NumberFormatException e) {
            numberOfPackets = 12;
        }
        // Packet receipt notifications are turned on only below API 23; on API 23 and later they
        // are off.
        final boolean packetsReceiptNotification = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
            // The upload forces DFU mode, drops the bond and allows the buttonless secure DFU
            // service, using the device picked earlier.
            final DfuServiceInitiator starter = new DfuServiceInitiator(mSelectedDeviceMac)
                    .setDeviceName(mSelectedDeviceName)
                    .setKeepBond(false)
                    .setForceDfu(true)
                    .setPacketsReceiptNotificationsEnabled(packetsReceiptNotification)
                    .setPacketsReceiptNotificationsValue(numberOfPackets).setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
            // The service runs without foreground status, and its own notification is disabled.
            starter.setForeground(false);
            starter.setDisableNotification(true);

             // Passes both the stream URI, which only onActivityResult touches in this class, and
             // the path from Tools.getFilePath.
             starter.setZip(mFileStreamUri, Tools.getFilePath(this));
            // Starts the transfer in the service; from here on, all feedback arrives through
            // mDfuProgressListener.
            starter.start(this, DfuService.class);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled or failed pick leaves the current selection unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case SELECT_FILE_REQ: {
                // Reset the file selection
                mFileType = mFileTypeTmp;
                mFilePath = null;
                mFileStreamUri = null;

                // and depending on the uri scheme read selected file path
                Uri uri = data.getData();
                // Only a file-scheme URI gives a path; any other scheme leaves both mFilePath and
                // mFileStreamUri null.
                if (uri.getScheme().equals("file")) {
                    final String path = uri.getPath();
                    mFilePath = path;
                }
                break;
            }

            default: {
                // nothing to do
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are only checked for being non-empty; no case here acts on a grant or a refusal.
        if(grantResults.length>0)
        {
            switch (requestCode){
                case 1://WRITE_EXTERNAL_STORAGE

                    break;
            }
        }
    }

    /**
     * Each stage callback mainly logs and sets the upgrading dialog title through DialogUtils;
     * only completion, abort, progress and error do more.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {

            Log.i("xxxx", "onDeviceConnecting");
            DialogUtils.setTiltle(RecoveryActivity.this.getString(R.string.bluetooth_is_connected));
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            Log.i("xxxx", "onDfuProcessStarting");
        }


        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            Log.i("xxxx", "onEnablingDfuMode");
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            Log.i("xxxx", "onFirmwareValidating");

        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            Log.i("xxxx", "onDeviceDisconnecting");
            DialogUtils.setTiltle(RecoveryActivity.this.getString(R.string.disconnect_connection));
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            Log.i("xxxx", "onDfuCompleted");
            DialogUtils.setTiltle(RecoveryActivity.this.getString(R.string.successful_upgrading));
            // After 200 ms it cancels the upgrade notification, clears the auto-upgrade and
            // first-run flags, closes the dialog, reports upStatus 10 to the server, reconnects
            // through BleHandler and closes this screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotifyMgr != null) {
                        mNotifyMgr.cancel(283);
                    }
                    MyBleService.is_auto_upgrade = false;
                    MainActivity.isFirst =false;
                    if(mLoading!=null)
                        mLoading.dismiss();

                    UpgradeBean bean =  new UpgradeBean();
                    bean.data.mac = mSelectedDeviceMac;
                    // The version reported is the stored "device_version" value, with an empty
                    // default when none is stored.
                    bean.data.version = Tools.readString("device_version",RecoveryActivity.this,"");
                    bean.data.upStatus = 10;
                    upgradeUpload(bean);
                    BleHandler.getInstance(RecoveryActivity.this).reconnectionBle();
                    RecoveryActivity.this.finish();
                }
            },200);


        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            Log.i("xxxx", "");
            // An abort only removes the notification; the screen stays open with no retry.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (mNotifyMgr != null) {
                        mNotifyMgr.cancel(283);
                    }
                }
            },200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            Log.i("xxxx", "Progress=" + percent);
            // The title is set again on every progress step, so the dialog shows the updating text
            // even after an earlier connecting title.
            DialogUtils.setTiltle(RecoveryActivity.this.getString(R.string.updating));
            final Message message = new Message();
            message.what =UPDATA;
            message.obj = percent;
            handler.sendMessage(message);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            Log.i("xxxx", "errorMessage=" + deviceAddress + ":" + error + ":" + errorType + ":" + message);

            // The retry waits 200 ms so the service can settle; outside auto-upgrade mode nothing
            // restarts and the screen stays open.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (mNotifyMgr != null) {
                        mNotifyMgr.cancel(283);
                    }
                    if(MyBleService.is_auto_upgrade &&  mSelectedDeviceName.toLowerCase().contains("")){
                        Log.i("xxxx","error-----onuploadclicked");
                        // Trace: retries 0, 1 and 2 each restart the upload, so there are three
                        // restarts; on the fourth error retries is 3 and the screen finishes.
                        if (retries < 3) {
                            onUploadClicked();
                            retries++;
                        } else {
                            finish();
                        }
                    }
                }
            },200);

            // The failure title is set at once, before the delayed retry runs.
            DialogUtils.setTiltle(RecoveryActivity.this.getString(R.string.upgrading_failed));
        }
    };

    /**
     * Posts the result as form fields to NetTools.UPMAC; deviceType is "2--" followed by
     * getAppInfo, such as "2--<versionName>--<model>--<release>", and deviceName is sent only when
     * it is set.
     */
    private void upgradeUpload(final UpgradeBean bean){
        Map<String,String> params = new HashMap();
        params.put("mac",bean.data.mac);
        params.put("version",bean.data.version);
        params.put("upStatus",""+bean.data.upStatus);
        params.put("deviceType",2+"--"+getAppInfo());
        if(bean.data.deviceName!=null)
            params.put("deviceName",bean.data.deviceName);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.UPMAC, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                // A null reply skips storing, so "isUpLoadUpgrade" is saved only after a response
                // body arrives.
                if(json==null)return;
                try {
                    SPUtils.put(RecoveryActivity.this,"isUpLoadUpgrade",bean.data.upStatus);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Joins the app version name, the device model and the Android release with "--"; if the
     * package lookup fails it returns an empty string.
     */
    private String getAppInfo() {
        String appInfo = "";
        try
        {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            appInfo = packageInfo.versionName + "--" + Build.MODEL + "--" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfo;
    }
}
