/*
 * The watch settings screen: each row index of the list leads to its own action in onItemClick.
 * In-place choices go to the watch through send, which records the opcode, key and value in
 * pending before queueing the command. update receives replies through SubObserver; it only
 * listens between onStart and onStop. A reply is matched to its pending entry by its first two
 * bytes. When the status byte is 0, the value is saved to preferences and mirrored in the fields;
 * otherwise a failure alert is shown. Either way the list is refreshed, so rows show the stored
 * state.
 */
package com.zalderia.health.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.gyf.immersionbar.ImmersionBar;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.adapter.SetAdapter;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.photo.PhotoActivity;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.camera.PermissionUtils;
import com.zalderia.health.setting.contacts.ContactsActivity;
import com.zalderia.health.setting.female_physiological_cycle.FemalePhysiologicalCycleActivity;
import com.zalderia.health.setting.female_physiological_cycle.FemalePhysiologicalCycleSetActivity;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The watch's settings: the rows that SetAdapter fills, 0 to 17 in its order. A tap on a row opens
 * its screen, or its choice in place (theme, heart-rate interval, wearing hand, factory reset); a
 * choice made here is kept once the watch has answered it with status 0. The button at the bottom
 * unbinds the watch.
 */
public class SetActivity extends BaseActivity implements AdapterView.OnItemClickListener, Observer {
    private static final String TAG = "SetActivity";
    /**
     * These two screens refresh the rows only when they return RESULT_OK.
     */
    private static final int REQUEST_LONG_SIT = 1;
    private static final int REQUEST_SCREEN = 2;
    /**
     * The picker offers Theme1 to Theme3, and the zero-based index 0 to 2 is what is sent and
     * stored.
     */
    private static final int THEMES = 3;
    /**
     * Minutes shown in picker order. The minutes themselves are sent, not the index: choosing 30
     * sends byte 30.
     */
    private static final int[] AUTO_HEART = {0, 10, 20, 30, 60};

    /**
     * The watch's theme (or dial), from 0.
     */
    public int selectTheme;
    /**
     * Minutes between automatic heart-rate measurements; 0 off.
     */
    public int autoH;
    private ListView listview;
    private SetAdapter setAdapter;
    private MyBleService myBleService;
    /**
     * The settings sent and not yet answered, by opcode: the key each is kept under and its value.
     */
    private final Map<Integer, Object[]> pending = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        myBleService = MyBleService.getInstance();
        changeTitle(getString(R.string.connected_equipment));
        showBack();
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        // Before any setting is saved, both read as 0: the first theme and automatic heart rate
        // off.
        selectTheme = Tools.readInt("selectTheme", this, 0);
        autoH = Tools.readInt("autoH", this, 0);

        // The order here is the row index used by onItemClick. Reordering one means reordering the
        // other.
        int[] titles = {R.string.set_dial, R.string.set_theme, R.string.prompt_notice, R.string.sedentary_reminder,
                R.string.alarm_clock, R.string.set_auto_heart, R.string.temp_alarm, R.string.find_bracelet,
                R.string.dangerous_hr_alarm, R.string.set_lift_bright, R.string.set_wear_hand, R.string.screen_intensity,
                R.string.undisturbed, R.string.set_factory_reset, R.string.set_student_info, R.string.set_take_photo,
                R.string.female_physiological_cycle_set_title, R.string.contacts};
        List<String> list = new ArrayList<>();
        for (int title : titles) {
            list.add(getString(title));
        }
        listview = findViewById(R.id.listview);
        setAdapter = new SetAdapter(this, list);
        listview.setAdapter(setAdapter);
        listview.setOnItemClickListener(this);
        findViewById(R.id.btn_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(getString(R.string.unbind_confirm), new Runnable() {
                    @Override
                    public void run() {
                        unbind();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replies arriving while the screen is stopped are not seen. Their pending entries stay
        // until the same opcode is sent again and replaces them.
        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SubObserver.getInstance().delObs(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the rows show what their screens have saved meanwhile
        setAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Context context = SetActivity.this;
        switch (position) {
            // Rows 0 and 1 both open the same theme picker.
            case 0:
            case 1:
                showThemePicker();
                break;
            case 2:
                startActivity(new Intent(context, NotificationActivity.class));
                break;
            case 3:
                startActivityForResult(new Intent(context, LongSitActivity.class), REQUEST_LONG_SIT);
                break;
            case 4:
                startActivity(new Intent(context, ClockActivity.class));
                break;
            case 5:
                showAutoHeartPicker();
                break;
            case 6:
                startActivity(new Intent(context, TempActivity.class));
                break;
            case 7:
                startActivity(new Intent(context, AntiLostActivity.class));
                break;
            case 8:
                startActivity(new Intent(context, DangerActivity.class));
                break;
            case 9:
                // the row's switch toggles, as if tapped
                view.findViewById(R.id.switchButton).performClick();
                break;
            case 10:
                showHandPicker();
                break;
            case 11:
                startActivityForResult(new Intent(context, ScreenSelectActivity.class), REQUEST_SCREEN);
                break;
            case 12:
                startActivity(new Intent(context, UndisturbedActivity.class));
                break;
            case 13:
                confirm(getString(R.string.factory_reset_confirm), new Runnable() {
                    @Override
                    public void run() {
                        // The key is null, so a status-0 reply only shows success and stores
                        // nothing.
                        send(0x0304, null, 0, new byte[]{0x03, 0x04});
                    }
                });
                break;
            case 14:
                startActivity(new Intent(context, StudentInfoActivity.class));
                break;
            case 15:
                // The camera permission is obtained before PhotoActivity opens. A refusal shows an
                // alert instead.
                PermissionUtils.applicationPermissions(context, new PermissionUtils.PermissionListener() {
                    @Override
                    public void onSuccess(Context context) {
                        startActivity(new Intent(context, PhotoActivity.class));
                    }

                    @Override
                    public void onFailed(Context context) {
                        Tools.showAlert3(context, getString(R.string.camera_permission_denied));
                    }
                }, Manifest.permission.CAMERA);
                break;
            case 16:
                // once set, the row opens the calendar, which leads to the settings again
                if (Tools.readBoolean("is_menstrual_setting", context, false)) {
                    startActivity(new Intent(context, FemalePhysiologicalCycleActivity.class));
                } else {
                    startActivity(new Intent(context, FemalePhysiologicalCycleSetActivity.class));
                }
                break;
            case 17:
                startActivity(new Intent(context, ContactsActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the rows as they are.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_LONG_SIT || requestCode == REQUEST_SCREEN)) {
            setAdapter.notifyDataSetChanged();
        }
    }

    private void showThemePicker() {
        List<String> items = new ArrayList<>();
        // Labels are numbered from 1, while the picked index sent to the watch starts at 0.
        for (int i = 1; i <= THEMES; i++) {
            items.add(getString(R.string.Theme) + i);
        }
        pick(items, selectTheme, new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                send(0x0116, "selectTheme", index, new byte[]{0x01, 0x16, (byte) index});
            }
        });
    }

    private void showAutoHeartPicker() {
        List<String> items = new ArrayList<>();
        int selected = 0;
        // If the stored autoH is not one of the options, the picker starts at index 0 ("off"). A
        // stored 20 starts it at index 2.
        for (int i = 0; i < AUTO_HEART.length; i++) {
            items.add(AUTO_HEART[i] == 0 ? getString(R.string.close) : AUTO_HEART[i] + getString(R.string.minz));
            if (AUTO_HEART[i] == autoH) {
                selected = i;
            }
        }
        pick(items, selected, new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                send(0x0108, "autoH", AUTO_HEART[index], new byte[]{0x01, 0x08, (byte) AUTO_HEART[index]});
            }
        });
    }

    private void showHandPicker() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.left_hand));
        items.add(getString(R.string.right_hand));
        // A stored hand of 0 preselects left. Any other value preselects right.
        pick(items, Tools.readHan(this) == 0 ? 0 : 1, new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                // 0 left, 1 right: the picker index is both sent and kept under "han".
                send(0x010C, "han", index, new byte[]{0x01, 0x0C, (byte) index});
            }
        });
    }

    private void pick(List<String> items, int selected, OnItemPickListener<String> listener) {
        SinglePicker<String> picker = new SinglePicker<>(this, items);
        picker.setCanLoop(false);
        picker.setTitleText(getString(R.string.pls_select));
        picker.setSelectedIndex(selected);
        picker.setOnItemPickListener(listener);
        picker.show();
    }

    /**
     * Cancel only dismisses. OK dismisses first, then runs the action.
     */
    private void confirm(String text, final Runnable action) {
        new MDAlertDialog.Builder(this)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.prompt))
                .setContentText(text)
                .setLeftButtonText(getString(R.string.cancel))
                .setRightButtonText(getString(R.string.ok))
                .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                    @Override
                    public void clickLeftButton(MDAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(MDAlertDialog dialog, View view) {
                        dialog.dismiss();
                        action.run();
                    }
                })
                .build()
                .show();
    }

    /**
     * Sends a setting; key and value are kept when the watch answers it with status 0.
     */
    private void send(int cmd, String key, int value, byte[] command) {
        // The entry goes in before queueing, because the reply is matched against it. A second
        // send of the same opcode before a reply replaces the first, so the newer value is the one
        // kept.
        pending.put(cmd, new Object[]{key, value});
        myBleService.pushQueue(Tools.makeSend(command));
    }

    @Override
    public void update(Observable o, Object arg) {
        Map<String, Object> map = (Map<String, Object>) arg;
        // Only messages whose "key" is 1 are handled here as replies to settings.
        if (Integer.parseInt(map.get("key").toString()) != 1) {
            return;
        }
        byte[] smsg = (byte[]) map.get("smsg");
        // The opcode is rebuilt from the first two reply bytes: 0x01, 0x16 gives 0x0116. Removing
        // the entry means each reply is acted on once, and a reply with no entry is ignored.
        Object[] sent = pending.remove((smsg[0] & 0xff) << 8 | (smsg[1] & 0xff));
        if (sent == null) {
            return;
        }
        String key = (String) sent[0];
        int value = (Integer) sent[1];
        // Byte 4 is the status. The entry is already removed, so a refused setting leaves the
        // stored value unchanged.
        if (smsg[4] != 0) {
            Tools.showAlert3(this, getString(R.string.save_failed));
            // a refused switch goes back to what is kept
            setAdapter.notifyDataSetChanged();
            return;
        }
        // Mirrored in the fields so the next picker opens at the new choice.
        if ("selectTheme".equals(key)) {
            selectTheme = value;
        } else if ("autoH".equals(key)) {
            autoH = value;
        }
        // "fw" is stored as a boolean. Any other non-null key is stored as an int.
        if ("fw".equals(key)) {
            Tools.saveBoolean(key, value == 1, this);
        } else if (key != null) {
            Tools.saveInt(key, value, this);
        }
        Tools.showAlert3(this, getString(R.string.save_success));
        setAdapter.notifyDataSetChanged();
    }

    /**
     * Push of the phone's notifications to the watch on.
     */
    public void sendNotopen() {
        // Only the stored list changes here; nothing is sent to the watch.
        saveNoti(1);
    }

    /**
     * Push of the phone's notifications to the watch off.
     */
    public void sendNotclose() {
        saveNoti(0);
    }

    private void saveNoti(int open) {
        List<Integer> noti = Tools.readNoti(this);
        // The first entry of the stored notification list holds this on/off flag.
        noti.set(0, open);
        Tools.saveNoti(noti, this);
    }

    /**
     * Raise to wake: the screen lights when the wrist is lifted.
     */
    public void saveFw(boolean open) {
        // Sent as 1 or 0. When the reply has status 0, update stores it under "fw" as a boolean.
        send(0x010B, "fw", open ? 1 : 0, new byte[]{0x01, 0x0B, (byte) (open ? 1 : 0)});
    }

    /**
     * Forgets the watch: the link is closed and no longer made again.
     */
    private void unbind() {
        // The address is logged before it is cleared below.
        Log.d(TAG, "unbind " + Tools.readBleAddress(this));
        BleHandler bleHandler = BleHandler.getInstance(this);
        bleHandler.disBle();
        bleHandler.myDevice = null;
        // With the saved address and name cleared, there is no stored device to link to again.
        Tools.saveString(Tools.KEY_BLE_ADDRESS, null, this);
        Tools.saveString(Tools.KEY_BLE_NAME, null, this);
        finish();
    }
}
