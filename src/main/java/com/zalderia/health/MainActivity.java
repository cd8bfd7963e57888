/*
 * Launcher screen that builds four tab fragments, switches them through showTab, and starts the
 * Bluetooth service and a call-state listener. It registers with SubObserver, EventBus and a
 * device-type broadcast in onCreate and undoes all three in onDestroy. Connection changes reach
 * the data panel through update. The firmware version arrives by event, and the watch's name
 * answer starts a download whose list offerFirmware compares against that version.
 */
package com.zalderia.health;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalderia.health.event.DeviceBaseInfoData;
import com.zalderia.health.care.CareFragment;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.one.MainFragment;
import com.zalderia.health.service.MPhoneStateListener;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.SettingFragment;
import com.zalderia.health.sport.RunFragment;
import com.zalderia.health.setting.SoftUpdateActivity;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.DownloadUtil;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The launcher: hosts the four tabs, data panel, sport, care and settings. It tells the data
 * panel when the watch connects or goes, and after each sync looks for newer firmware of the
 * watch's model.
 */
public class MainActivity extends BaseActivity implements Observer {
    private static final String TAG = "MainActivity";
    /**
     * Whether the firmware upgrade may still be offered in this run of the app.
     */
    public static boolean isFirst = true;
    public Dialog mLoading;
    /**
     * Indexed like tabs, so tab i shows fragments[i].
     */
    private final Fragment[] fragments = new Fragment[4];
    private MainFragment mainFragment;
    private TextView[] tabs;
    /**
     * -1 until the first tab shows, so showTab(0) in onCreate is not skipped and does not refresh
     * the panel.
     */
    private int current = -1;
    /**
     * Main and sub version of the watch firmware from the last DeviceBaseInfoData; both 0 until
     * one arrives.
     */
    private int bNo, sNo;
    /**
     * Time of the last back press that only showed the hint.
     */
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mLoading = DialogUtils.createLoadingDialog(this);
        mainFragment = new MainFragment();
        // The fragments get this activity as context before any of them is attached.
        mainFragment.context = this;
        fragments[0] = mainFragment;
        tabs = new TextView[]{findViewById(R.id.tab_one), findViewById(R.id.tab_two),
                findViewById(R.id.tab_care), findViewById(R.id.tab_thr)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        fragments[1] = new RunFragment();
        fragments[2] = new CareFragment();
        SettingFragment settingFragment = new SettingFragment();
        settingFragment.context = this;
        fragments[3] = settingFragment;
        // Called only once all four fragments exist, since showTab walks the whole array.
        showTab(0);
        Intent service = new Intent(this, MyBleService.class);
        // From Android O the service is started as a foreground service; the platform then
        // requires it to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Uses the shared instance from MPhoneStateListener.getInstance, built on the application
        // context.
        telephony.listen(MPhoneStateListener.getInstance(getApplicationContext()), PhoneStateListener.LISTEN_CALL_STATE);
        SubObserver.getInstance().addObs(this);
        EventBus.getDefault().register(this);
        // Handles the watch's answer to checkUpDeviceName; it is paired with the unregistration in
        // onDestroy.
        registerReceiver(deviceNameReceiver, new IntentFilter("action.device.type"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the steps, metres and calories of today as last synced, until the watch counts on
        int step = 0, des = 0, kcal = 0;
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Sums every row stored under today's date string, so several rows for the day add up and
        // no rows give zeros.
        Cursor cursor = DBHelper.getInstance(this).rawQuery("select step, des, cakl from sport where timeFormet=?", new String[]{today});
        while (cursor.moveToNext()) {
            step += cursor.getInt(0);
            des += cursor.getInt(1);
            kcal += cursor.getInt(2);
        }
        cursor.close();
        mainFragment.refNowStep(step, des, kcal);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the targets and units may have changed meanwhile
        mainFragment.getValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubObserver.getInstance().delObs(this);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(deviceNameReceiver);
        mLoading.dismiss();
    }

    /**
     * Shows the fragment of a tab and hides the others, so that each keeps its state.
     */
    public void showTab(int index) {
        // Choosing the tab already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // A fragment is added the first time it is shown and only shown or hidden after that:
            // a first tap on tab 2 adds it and hides tab 0.
            if (fragments[i] != null && fragments[i].isAdded()) {
                if (i == index) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.hide(fragments[i]);
                }
            } else if (fragments[i] != null && i == index) {
                transaction.add(R.id.main_content, fragments[i], "tab" + i);
            }
            tabs[i].setSelected(i == index);
        }
        // Allowing state loss keeps a tab switch after onSaveInstanceState from throwing.
        transaction.commitAllowingStateLoss();
        // Returning to tab 0 refreshes the panel's values; the first show in onCreate does not.
        if (index == 0 && current != -1) {
            mainFragment.getValue();
        }
        current = index;
    }

    /**
     * The connection of the watch, from the Bluetooth layer (103 connected, 102 failed, 105 gone).
     */
    @Override
    public void update(Observable o, Object arg) {
        // arg must be a Map whose "key" value parses as an int; any other key changes nothing.
        int key = Integer.parseInt(((Map) arg).get("key").toString());
        if (key == 103) {
            mainFragment.showConnection(true);
        } else if (key == 102 || key == 105) {
            // A sync in progress is ended on the panel before the connection shows as lost.
            if (HealthApplication.isSyncing) {
                mainFragment.finishLoad();
            }
            mainFragment.showConnection(false);
        }
    }

    @Subscribe
    public void onDeviceBaseInfo(DeviceBaseInfoData data) {
        bNo = data.getMainVersion();
        sNo = data.getSubVersion();
    }

    /**
     * Asks the watch for its name; the answer fetches the firmware list of that model.
     */
    public void checkUpDeviceName() {
        // Asks only while the watch is connected and no upgrade has been offered in this run.
        if (!BleHandler.iscon || !isFirst) {
            return;
        }
        BleHandler.getInstance(this).sendMsg(Tools.makeSend(new byte[]{0x02, 0x03, 0x47, 0x50}));
    }

    private final BroadcastReceiver deviceNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra("data");
            // Answers shorter than 7 bytes are dropped. The name starts at byte 4 and leaves out
            // the last 3 bytes, so a 12-byte answer yields a 5-byte name.
            if (data == null || data.length < 7) {
                return;
            }
            // the name ends with a 0 byte before the CRC
            final String deviceName = new String(data, 4, data.length - 7);
            // The list URL is the firmware base URL followed by the name and .plist.
            DownloadUtil.get().download(NetTools.getFirmwareurl() + deviceName + ".plist", "health", new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess() {
                    // runOnUiThread puts the check and a possible startActivity on the main
                    // thread, whichever thread reports success.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            offerFirmware(deviceName);
                        }
                    });
                }

                @Override
                public void onDownloading(int progress) {
                }

                @Override
                public void onDownloadFailed() {
                    Log.d(TAG, "no firmware list for " + deviceName);
                }
            });
        }
    };

    /**
     * Opens the upgrade once a run when the downloaded list has a newer firmware than the watch.
     */
    private void offerFirmware(String deviceName) {
        try {
            // Reads the file at DownloadUtil.get().filePath and takes the bNo and sNo entries of
            // its root dictionary.
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(new File(DownloadUtil.get().filePath));
            int nbNo = Integer.parseInt(rootDict.get("bNo").toJavaObject().toString());
            int nsNo = Integer.parseInt(rootDict.get("sNo").toJavaObject().toString());
            // Versions compare main first, then sub: with the watch at 2.5, a list of 2.7 or 3.0
            // opens the upgrade, and 2.5 or 1.9 does not. isFirst is static, so once it is cleared
            // no upgrade is offered again until the process restarts.
            if (isFirst && !isFinishing() && (nbNo > bNo || (nbNo == bNo && nsNo > sNo))) {
                isFirst = false;
                Intent intent = new Intent(this, SoftUpdateActivity.class);
                intent.putExtra("isMainStart", true);
                intent.putExtra("bNo", bNo);
                intent.putExtra("sNo", sNo);
                intent.putExtra("deviceName", deviceName);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any parse failure or missing key is only logged.
            Log.d(TAG, "firmware list: " + e);
        }
    }

    /**
     * Back twice within 2 s leaves the app.
     */
    @Override
    public void backAction() {
        // A first press, or one more than 2000 ms after the last recorded press, shows the hint
        // and records the time. Presses at 0 and 1.5 s leave the app; at 0 and 2.5 s the second
        // press only shows the hint again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), getString(R.string.login_press_again_back), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
