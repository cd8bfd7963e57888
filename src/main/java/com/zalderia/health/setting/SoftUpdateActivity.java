/*
 * Runs a device firmware upgrade over Bluetooth LE: it finds out the device's current version and
 * model name, fetches a plist that describes the newest firmware, compares the versions, and after
 * the user confirms it downloads the firmware and flashes it. When launched from the main screen,
 * the versions and name come in the Intent; otherwise a version request goes to the device, its
 * reply arrives as an EventBus event, and a name request follows, whose reply comes back as an
 * "action.device.type" broadcast. The flash runs through either the Realtek util or the Nordic DFU
 * service, chosen by the "isRealtek" preference. Both report back through callbacks that post
 * progress to one Handler, retry up to three times, and post the upgrade status to the server.
 */
package com.zalderia.health.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.gyf.immersionbar.ImmersionBar;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.dfu.scanner.DfuService;
import com.zalderia.health.event.DeviceBaseInfoData;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.bean.UpgradeBean;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.DownloadUtil;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.RealtekDfuUpdateUtil;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.ToastUtil;
import com.zalderia.health.tools.Tools;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Observes SubObserver messages, which only log a name here; the upgrade itself is driven by
 * EventBus events, broadcasts, download listeners and DFU callbacks, all of which end in the
 * shared fields below.
 */
public class SoftUpdateActivity extends BaseActivity implements Observer {
    /**
     * 消息处理主键值
     */
    private static final int PROGRESS = 1001;//下载进度
    /**
     * Sent both by the Nordic listener and by the Realtek callback, so one handler case draws
     * flashing progress from either route.
     */
    private static final int UPDATA = 1002;//升级进度
    /**
     * Sent when the user confirms the upgrade, so the progress bar and its label are visible
     * before the download starts.
     */
    private static final int ISSHOW = 1003;//显示数字进度条

    private static final int SELECT_FILE_REQ = 1;    //选择文件的回调
    private static final String PREFS_FILE_SIZE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_SIZE";
    private static final String PREFS_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_DEVICE_NAME";
    private static final String PREFS_FILE_TYPE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_TYPE";
    private static final String PREFS_FILE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_NAME";
    /**
     * 软件升级数据模型
     */
    private UpgradeBean upgradeBean = new UpgradeBean();
    /**
     * Shows the device version as "major.minor", for example "1.5" when bNo is 1 and sNo is 5.
     */
    TextView wversion;
    PackageManager pm;
    PowerManager pManager;
    /**
     * sNo is the minor and bNo the major firmware version of the connected device; onCreate sets
     * them to 1.0, and they are then overwritten from the Intent or from the device's
     * DeviceBaseInfoData reply.
     */
    int sNo;
    int bNo;
    int type;


    private NumberProgressBar numberProgressBar;
    private TextView tv_progress;
    PowerManager.WakeLock mWakeLock;
    int sbPower;
    int phonePower;
    /**
     * Counts failed flash attempts across both DFU routes and is never reset while this activity
     * lives, so a flash gets one first try plus at most three retries.
     */
    private int retries = 0;

    /**
     * Called by SubObserver with a map; only key 1 carrying a reply whose first two bytes are 2
     * and 3 is looked at, and the name it holds is only printed.
     */
    @Override
    public void update(Observable observable, Object arg) {
        Map map = (Map) arg;
        int key = Integer.parseInt(map.get("key").toString());

        if (key == 1) {
            byte[] getvalue = (byte[]) map.get("smsg");
            System.out.println("chong-------update--" + Arrays.toString(getvalue));
            if (getvalue[0] == 2 && getvalue[1] == 3) {
                // Same slicing as MBroadcastReceiver: it drops the first four and the last three
                // bytes, so a 12-byte reply yields a 5-byte name taken from indices 4 to 8.
                byte[] name = new byte[getvalue.length - 7];
                System.arraycopy(getvalue, 4, name, 0, name.length);
                String downLoadName = new String(name);
                System.out.println("chong--------准备下载" + downLoadName);
            }
        }
    }

    /**
     * 是否手动点击升级按钮
     */
    boolean onclick = false;
    /** The version was read and the firmware checked once, when the screen opened. */
    boolean checked = false;

    /**
     * Registration happens here and is undone in onStop, so device replies and version events
     * reach this screen only while it is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //订阅模式
        SubObserver.getInstance().addObs(this);
        EventBus.getDefault().register(this);

        // checked keeps the version lookup to the first onStart, so coming back from another app
        // does not ask the device again or show the update dialog twice.
        if (!checked && getIntent() != null && getIntent().getBooleanExtra("isMainStart", false)) {
            bNo = getIntent().getIntExtra("bNo", 1);
            sNo = getIntent().getIntExtra("sNo", 0);
            upgradeBean.data.deviceName = getIntent().getStringExtra("deviceName");
            // From the main screen the plist is expected to be downloaded already, so checkUp
            // reads it straight from DownloadUtil's last file path.
            checkUp();
        } else if (!checked) {
            // Starts the chain: version request, DeviceBaseInfoData event, name request, name
            // broadcast, plist download, then checkUp.
            getWversion();
        }
        checked = true;
        // On the request path this still shows the onCreate default "1.0" until
        // onDeviceBaseInfoData overwrites it.
        wversion.setText(bNo + "." + sNo);
    }


    @Override
    protected void onStop() {
        super.onStop();
        //解除订阅
        SubObserver.getInstance().delObs(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Taken from BleHandler in onCreate and read again after the firmware download, because the
     * connection may have changed while the file was loading.
     */
    private BluetoothDevice mSelectedDevice;
    private static int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Passed to the Nordic initiator with mFilePath; it is only ever set to null here, so the DFU
     * library gets the firmware from the path.
     */
    private Uri mFileStreamUri;
    private String mFilePath;
    private int mFileType;
    private int mFileTypeTmp;
    private Dialog mLoading;
    private boolean mResumed;
    private MBroadcastReceiver mBroadcastReceiver = new MBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_update);
        // One branch styles the status and navigation bars through ImmersionBar; the other colours
        // a placeholder view in the layout.
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        } else {
            final View statusBarView = this.findViewById(R.id.view);
            Tools.setBarColor(this, statusBarView, R.color.around_in_2);
        }

        /*
         * Register the listener for the DFU progress.
         */
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);

        // Storage access is asked for on Android 6 and later because the downloaded plist and
        // firmware are written to and read from shared storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, mPermission, REQUEST_EXTERNAL_STORAGE);

            }
        }
        // May be null if no device is connected yet; upVersion reads it again and checks it before
        // flashing.
        mSelectedDevice = BleHandler.getInstance(_context).myDevice;
        pm = getPackageManager();
        wversion = findViewById(R.id.wversion);
        appName = getApplicationInfo().loadLabel(pm).toString();
        tv_progress = findViewById(R.id.tv_progress);
        numberProgressBar = findViewById(R.id.numberbar);
        changeTitle(getString(R.string.upgrade_software));
        showBack();
        sbPower = 100;
        phonePower = 100;
        // Defaults of 1.0 stay in place until the Intent or the device reply supplies the real
        // version.
        bNo = 1;
        sNo = 0;
        // Listens for the system DownloadManager completion broadcast; the downloads here go
        // through DownloadUtil with listeners, so this receiver only logs the id.
        registerReceiver(receiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));

        // Here we conditionally request the write permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_EXTERNAL_STORAGE);
        }

        // Receives the device name reply, forwarded as a broadcast carrying the raw bytes in the
        // "data" extra.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.device.type");
        registerReceiver(mBroadcastReceiver, intentFilter);

    }

    /**
     * The wake lock keeps the screen bright while this screen is in front, so the phone does not
     * sleep and cut the Bluetooth link during a flash.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, makeFilter());
        pManager = ((PowerManager) getSystemService(POWER_SERVICE));
        // A new lock is created on each resume and released in onPause, so each acquire is paired
        // with one release.
        mWakeLock = this.pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "softup");
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    /**
     * Fetches "<firmware url><carrier>.plist" into the "health" folder and, on success, runs
     * checkUp on the UI thread because it shows a dialog.
     */
    public void checkVersion(String carrier) {
        System.out.println("chong--------下载" + carrier);
        // Device reports version 0.92 under the name "E66B": the name is switched, so "E66C.plist"
        // is fetched instead of "E66B.plist".
        if ("E66B".equals(carrier) && bNo == 0 && sNo == 92) {//双版本号判断获取E66固件
            carrier = "E66C";
        }
        DownloadUtil.get().download(NetTools.getFirmwareurl() + carrier + ".plist", "health", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkUp();
                    }
                });
                System.out.println("chong--------下载完成");
            }

            @Override
            public void onDownloading(int progress) {
                System.out.println("chong------下载进度" + progress);
            }

            // A missing plist ends the screen, since without it there is nothing to compare
            // against.
            @Override
            public void onDownloadFailed() {
                System.out.println("chong-------下载失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.showAlert3(_context, getString(R.string.down_failed));
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Reads url, bNo and sNo from the last file DownloadUtil saved, which checkVersion or the
     * launching screen must have downloaded first.
     */
    public void checkUp() {
        try {
            File file = new File(DownloadUtil.get().filePath);
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(file);
            // upurl is kept in a field so the dialog's right-button listener can pass it to
            // upVersion later.
            upurl = rootDict.get("url").toJavaObject().toString();
            int nbNo = Integer.parseInt(rootDict.get("bNo").toJavaObject().toString());
            int nsNo = Integer.parseInt(rootDict.get("sNo").toJavaObject().toString());
            Log.e("qob", "checkUp sbNo " + bNo + " ssNo " + sNo);
            // Newer means a higher major, or the same major with a higher minor: at device 1.5, a
            // plist with 2.0 or 1.7 offers an update, while 1.5 or 1.3 shows the latest-version
            // message.
            if (nbNo > bNo || (nsNo > sNo && nbNo == bNo)) {
                // Saves the version being installed, while the upgrade record below keeps the
                // version the device had before.
                Tools.saveString("device_version", nbNo + "." + nsNo, this);
                upgradeBean.data.version = bNo + "." + sNo;

                new MDAlertDialog.Builder(this)
                        .setHeight(0.21f)
                        .setWidth(0.7f)
                        .setTitleVisible(true)
                        .setTitleText(getString(R.string.prompt))
                        .setTitleTextColor(R.color.black_light)
                        .setContentText(getString(R.string.has_new_firmware))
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
                                // The order matters: the progress bar is shown and the app-wide
                                // upgrading flag is set before the download starts, and onDestroy
                                // clears the flag again.
                                handler.sendEmptyMessage(ISSHOW);
                                HealthApplication.isUpgradeing = true;
                                upVersion(upurl);
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();
            } else {
                Tools.showAlert3(_context, getString(R.string.the_latest_version));
            }

        } catch (Exception e) {
            // A missing key makes get() return null, and a bad number fails Integer.parseInt; both
            // land here and show the download-failed alert.
            e.printStackTrace();
            Tools.showAlert3(_context, getString(R.string.down_failed));
        }

    }

    /**
     * Downloads the firmware file, forwards download percent to the handler as PROGRESS, and
     * starts flashing once the file is on disk.
     */
    public void upVersion(String url) {
        DownloadUtil.get().download(url, "health", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                // DownloadUtil is one shared instance, so its filePath is copied at once, before
                // another download can replace it.
                mFilePath = DownloadUtil.get().filePath;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mSelectedDevice = BleHandler.getInstance(_context).myDevice;
                        // Flashing needs a live connection with a known name and address;
                        // otherwise the app disconnects and the screen closes without flashing.
                        if (!BleHandler.iscon || mSelectedDevice == null || mSelectedDevice.getName() == null
                                || mSelectedDevice.getAddress() == null) {
                            ToastUtil.getInstance(SoftUpdateActivity.this).showToast(getString(R.string.disconnect_connection));
                            BleHandler.getInstance(SoftUpdateActivity.this).disBle();
                            finish();
                            return;
                        }
                        // The upgrading dialog stays until the handler sees 100 percent or a
                        // completion callback dismisses it.
                        mLoading = DialogUtils.createUpgradingDialog(SoftUpdateActivity.this);
                        mLoading.show();
                        Log.e("名字和地址", mSelectedDevice.getName() + "," + mSelectedDevice.getAddress());
                        // The MAC is stored for the status uploads that the DFU callbacks send
                        // later.
                        upgradeBean.data.mac = mSelectedDevice.getAddress();
                        onUploadClicked();
                    }
                });
                System.out.println("下载完成");
            }

            // Called off the UI thread, so progress goes through the handler rather than touching
            // views here.
            @Override
            public void onDownloading(int progress) {
                Message msg = new Message();
                msg.what = PROGRESS;
                msg.obj = progress;
                handler.sendMessage(msg);
            }

            // Unlike a failed plist download, a failed firmware download only shows an alert and
            // leaves the screen open.
            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Tools.showAlert3(_context, getString(R.string.upgrading_failed));
                    }
                });
                System.out.print("下载失败");
            }
        });

    }

    /**
     * Lets the user pick a zip by hand; onActivityResult reads the result under SELECT_FILE_REQ.
     */
    public void openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/zip");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, SELECT_FILE_REQ);
    }

    /**
     * Unregisters what onCreate and onResume registered and clears the app-wide upgrading flag,
     * whether or not the flash finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        unregisterReceiver(receiver);
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        unregisterReceiver(mBroadcastReceiver);
        HealthApplication.isUpgradeing = false;
        RealtekDfuUpdateUtil.getInstance().onDestroy();
    }

    String appName;

    /**
     * Starts the firmware upload, either through the Realtek DFU util or the Nordic DFU service.
     */
    public void onUploadClicked() {
        // A stored nonzero "isRealtek" value sends the flash to RealtekDfuUpdateUtil, which
        // reports through callBack; otherwise the Nordic DFU service is used.
        final int realtekOrNot = Tools.readInt("isRealtek", this, 0);
        if (realtekOrNot != 0) {
            RealtekDfuUpdateUtil.getInstance().dfuInit(this, mSelectedDevice.getAddress(), mFilePath, callBack);
            return;
        }

        // Packet receipt notifications are turned on only below Android 6; when on, the device
        // acknowledges every 12 packets.
        boolean packetFieldEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        String numberOfPacketString = String.valueOf(12);
        int numberOfPacket = 12;
        try {
            numberOfPacket = Integer.parseInt(numberOfPacketString);
        } catch (NumberFormatException e) {
        }
        // The initiator is set to drop the bond, force DFU mode, allow the buttonless service,
        // stay in the background with no notification, and take the zip from mFilePath; results
        // come back to mDfuProgressListener.
        DfuServiceInitiator starter = new DfuServiceInitiator(this.mSelectedDevice.getAddress()).
                setDeviceName(this.mSelectedDevice.getName()).
                setKeepBond(false).
                setForceDfu(true).
                setPacketsReceiptNotificationsEnabled(packetFieldEnabled).
                setPacketsReceiptNotificationsValue(numberOfPacket).
                setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true).
                setForeground(false).
                setDisableNotification(true).
                setZip(this.mFileStreamUri, this.mFilePath).
                setScope(3542);
        // Runs asynchronously in DfuService; this method returns before any data is sent, and it
        // is called again by onError for retries.
        starter.start(this, DfuService.class);
        // The firmware path is saved to preferences after the start has been requested.
        Tools.saveFilePath(mFilePath, this);

    }

    /**
     * Accepts only a successful file pick; for any other result the earlier file path stays as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == SELECT_FILE_REQ) {
            // and read new file URI
            final Uri fileStreamUri = data.getData();
            final String scheme = fileStreamUri.getScheme();
            mFileType = mFileTypeTmp;
            mFilePath = null;
            mFileStreamUri = null;
            // Only "file" URIs give a usable path; with any other scheme both mFilePath and
            // mFileStreamUri stay null.
            if (scheme.equals("file")) {
                final String path = fileStreamUri.getPath();

                mFilePath = path;
            }
        }
    }

    /**
     * The device answers with its version, which comes back as the DeviceBaseInfoData event
     * handled by onDeviceBaseInfoData.
     */
    public void getWversion() {
        Log.e("qob", "getWversion");
        // Tools.makeSend wraps the four command bytes into the frame the device expects before
        // BleHandler writes it.
        byte[] getsoftver = Tools.makeSend(new byte[]{0x02, 0x00, 0x47, 0x43});
        BleHandler.getInstance(getApplication()).sendMsg(getsoftver);
    }

    //    获取蓝牙设备名
    public void getdevname() {
        // Asks the device for its name; the reply reaches MBroadcastReceiver as an
        // "action.device.type" broadcast.
        Log.e("qob", "getdevname");
        byte[] getname = Tools.makeSend(new byte[]{0x02, 0x03, 0x47, 0x50});
        BleHandler.getInstance(getApplication()).sendMsg(getname);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            }
        }
    }

    /**
     * Turns the device's name reply into a firmware name and starts the plist lookup for that
     * name.
     */
    private class MBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("chong--------收到广播");
            if (intent == null) {
                return;
            }
            byte[] data = intent.getByteArrayExtra("data");
            if (data == null) {
                return;
            }
            // The reply must be at least seven bytes; the name is what lies between a four-byte
            // head and a three-byte tail, so 10 bytes give a 3-byte name.
            byte[] name = new byte[data.length - 7];
            System.arraycopy(data, 4, name, 0, name.length);
            String downLoadName = new String(name);
            Log.e("qob", "downLoadName " + downLoadName);
            // new String never returns null, so any reply that gets this far starts checkVersion,
            // even one with an empty name.
            if (downLoadName != null) {
                upgradeBean.data.deviceName = downLoadName;
                checkVersion(downLoadName);
            }
        }
    }

    /**
     * 监听广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            // Only Bluetooth adapter state changes are registered, through makeFilter in onResume.
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.e("SoftUpdateActivity", "STATE_OFF");
                            break;
                        // When Bluetooth comes back on, the BLE service is started again so the
                        // device can reconnect.
                        case BluetoothAdapter.STATE_ON:
                            Log.e("SoftUpdateActivity", "STATE_ON");
                            Intent serviceIntent = new Intent(SoftUpdateActivity.this, MyBleService.class);
                            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Android 8 and later need startForegroundService to start a service
                            // from the background.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(serviceIntent);
                            } else {
                                startService(serviceIntent);
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e("SoftUpdateActivity", "STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e("SoftUpdateActivity", "TURNING_ON");
                            break;
                    }
            }
        }


    };

    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    /**
     * Delivered by EventBus while registered between onStart and onStop; it carries the version
     * the device reported after getWversion.
     */
    @Subscribe
    public void onDeviceBaseInfoData(DeviceBaseInfoData infoData) {
        System.out.println("chong--------infoData");
        sNo = infoData.getSubVersion();
        bNo = infoData.getMainVersion();
        Log.e("qob", "SoftUpdate " + bNo + " sNo " + sNo);
        wversion.setText(bNo + "." + sNo);
        // The name request comes after the version has been stored, because checkVersion compares
        // against bNo and sNo.
        getdevname();
    }

    /**
     * 软件升级状态上传云端
     */
    private void upgradeUpload(UpgradeBean bean) {
        // Builds the form fields of the status upload; upStatus is 20 when flashing starts and 10
        // when it ends well.
        Map<String, String> upLoadUpgrade = new HashMap<>();
        upLoadUpgrade.put("mac", bean.data.mac);
        upLoadUpgrade.put("version", bean.data.version);
        upLoadUpgrade.put("upStatus", bean.data.upStatus + "");
        // Gives for example "2--<app version>--<phone model>--<Android release>", or just "2--" if
        // the package lookup fails.
        upLoadUpgrade.put("deviceType", "2--" + getAppInfo());
        upLoadUpgrade.put("deviceName", bean.data.deviceName);

        // Runs asynchronously; a non-null reply stores the uploaded status under "isUpLoadUpgrade"
        // in preferences, and a failure is not reported.
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.UPMAC, upLoadUpgrade, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    return;
                }
                try {
                    SPUtils.put(SoftUpdateActivity.this, "isUpLoadUpgrade", bean.data.upStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取app版本，手机型号，系统版本
     */
    private String getAppInfo() {
        // Stays empty if getPackageInfo throws, so callers always get a string.
        String appInfo = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pi.versionName;
            String model = Build.MODEL;
            String releaseVersion = Build.VERSION.RELEASE;
            appInfo = version+"--"+ model + "--" + releaseVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    private void queryDownloadStatus() {
    }

    /**
     * Paired with the DOWNLOAD_COMPLETE registration in onCreate; it reads the finished download's
     * id, with 0 when the extra is missing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Log.v("intent", id + "");
            queryDownloadStatus();
        }
    };
    /**
     * Firmware URL read from the plist in checkUp and handed to upVersion from the dialog.
     */
    String upurl;
    /**
     * Registered in onCreate and removed in onDestroy; it drives the upgrading dialog's title,
     * status uploads, retries and closing for the Nordic route.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            Log.i("xxxx", "onDeviceConnecting");
            DialogUtils.setTiltle(getString(R.string.bluetooth_is_connected));
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            Log.i("xxxx", "onDfuProcessStarting");
            // Reports status 20 once the Nordic service starts, with the MAC from upVersion and
            // the old version from checkUp.
            upgradeBean.data.upStatus = 20;
            upgradeUpload(upgradeBean);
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
            DialogUtils.setTiltle(getString(R.string.disconnect_connection));
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            Log.i("xxxx", "onDfuCompleted");
            // The 200 ms delay lets the DFU service finish before notification 283 is cancelled
            // and the BLE link is rebuilt.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.cancel(283);
                    }
                    // Sets the same end state as the Realtek success callback: status 10 uploaded,
                    // auto upgrade off, dialog closed, reconnect, screen finished.
                    upgradeBean.data.upStatus = 10;
                    upgradeUpload(upgradeBean);
                    MyBleService.is_auto_upgrade = false;
                    if (mLoading != null && mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    BleHandler.getInstance(SoftUpdateActivity.this).reconnectionBle();
                    finish();
                }
            }, 200);
        }

        // An abort only clears notification 283; the screen stays open and no status is uploaded.
        @Override
        public void onDfuAborted(final String deviceAddress) {
            Log.i("xxxx", "onDfuAborted");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.cancel(283);
                    }
                }
            }, 200);

        }

        // Called off the UI thread, so the percent goes to the handler as UPDATA.
        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            Log.i("xxxx", percent + "," + speed + "," + avgSpeed + "," + currentPart + ":" + partsTotal);
            DialogUtils.setTiltle(getString(R.string.updating));
            Message msg = new Message();
            msg.what = UPDATA;
            msg.obj = percent;
            handler.sendMessage(msg);
        }

        // Each error, after 200 ms, starts a new upload; with retries at 0, 1 and 2 it tries
        // again, and at 3 the screen closes.
        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("xxxx", "error-----onuploadclicked");
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.cancel(283);
                    }
                    if (retries < 3) {
                        onUploadClicked();
                        retries++;
                    } else {
                        finish();
                    }
                }
            }, 200);
            // The title is set right away, before the delayed retry runs.
            DialogUtils.setTiltle(getString(R.string.upgrading_failed));
        }
    };
    /**
     * Realtek counterpart of mDfuProgressListener, sharing its status codes, the UPDATA handler
     * case and the retries counter.
     */
    private RealtekDfuUpdateUtil.CallBack callBack = new RealtekDfuUpdateUtil.CallBack() {

        @Override
        public void init() {
            DialogUtils.setTiltle(getString(R.string.bluetooth_is_connected));
        }

        // The Realtek util is ready to send data, which counts as the start of flashing, so status
        // 20 is uploaded.
        @Override
        public void readySuccess() {
            upgradeBean.data.upStatus = 20;
            upgradeUpload(upgradeBean);
        }

        @Override
        public void progress(int progress) {
            DialogUtils.setTiltle(getString(R.string.updating));
            Message msg = new Message();
            msg.what = UPDATA;
            msg.obj = progress;
            handler.sendMessage(msg);
        }

        // Same retry rule as the Nordic onError: after 200 ms it calls onUploadClicked again,
        // which picks the Realtek route again, until retries reaches 3.
        @Override
        public void failed(String msg) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("xxxx", "error-----onuploadclicked");
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.cancel(283);
                    }
                    if (retries < 3) {
                        onUploadClicked();
                        retries++;
                    } else {
                        finish();
                    }
                }
            }, 200);
            DialogUtils.setTiltle(getString(R.string.upgrading_failed));
        }

        // After 200 ms it clears the notification, uploads status 10, closes the dialog,
        // reconnects and closes the screen.
        @Override
        public void success() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.cancel(283);
                    }
                    upgradeBean.data.upStatus = 10;
                    upgradeUpload(upgradeBean);
                    MyBleService.is_auto_upgrade = false;
                    if (mLoading != null && mLoading.isShowing()) {
                        mLoading.dismiss();
                    }
                    BleHandler.getInstance(SoftUpdateActivity.this).reconnectionBle();
                    finish();
                }
            }, 200);
        }

        @Override
        public void disconnect() {
            DialogUtils.setTiltle(getString(R.string.disconnect_connection));
        }


    };
    /**
     * Runs on the main thread, so download threads and DFU callbacks can post progress here and
     * have the views updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Download progress: at 100 the bar is reset to 0 and the label ends as
                // "updating", ready for the flashing progress.
                case PROGRESS:
                    int progress = ((int) msg.obj);
                    numberProgressBar.setProgress(progress);
                    if (progress == 100) {
                        tv_progress.setText(getString(R.string.down_success));
                        numberProgressBar.setProgress(0);
                        tv_progress.setText(getString(R.string.updating));
                    }
                    break;
                // Flash progress: at 100 the bar is hidden, the success text shown and the
                // upgrading dialog closed, while the completion callback later finishes the
                // screen.
                case UPDATA:
                    progress = ((int) msg.obj);
                    numberProgressBar.setProgress(progress);
                    if (progress == 100) {
                        tv_progress.setText(getString(R.string.update_success));
                        tv_progress.setVisibility(View.VISIBLE);
                        numberProgressBar.setVisibility(View.GONE);
                        if (mLoading != null && mLoading.isShowing()) {
                            mLoading.dismiss();
                        }
                    }
                    break;
                // Sent when the user confirms the update dialog, before any progress arrives.
                case ISSHOW:
                    tv_progress.setVisibility(View.VISIBLE);
                    numberProgressBar.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
