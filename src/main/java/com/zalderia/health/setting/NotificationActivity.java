/*
 * Shows a screen listing notification sources and keeps a parallel list of integer on/off flags,
 * loaded with Tools.readNoti in onCreate and written back with Tools.saveNoti. onChange sets one
 * flag and saves at once; clear turns the first flag on and all others off; backAction saves again
 * before closing. Opening the screen, or turning flag 1 or 2 on, asks for whichever runtime
 * permissions are still missing, and the permission result turns those flags back off if any stay
 * denied. The activity is registered with SubObserver only between onStart and onStop.
 */
package com.zalderia.health.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.NotificationAdapter;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NotificationActivity extends BaseActivity implements Observer {

    private ListView listview;
    private NotificationAdapter adapter;
    /**
     * Flags of 1 (on) and 0 (off), read from storage in onCreate. onChange, clear and save all
     * work on this list, and the permission result writes to indices 1 and 2, so it must hold at
     * least three entries.
     */
    private List<Integer> openList;

    private List<String> msglist = new ArrayList<>();

    /**
     * Called by SubObserver while the activity is started; the body is empty, so notifications
     * cause no change here.
     */
    @Override
    public void update(Observable obs, Object msg) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and removing in onStop pairs the two calls, so SubObserver holds
        // this activity only while it is visible.
        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SubObserver.getInstance().delObs(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti);

        openList = Tools.readNoti(_context);

        changeTitle(getString(R.string.prompt_notice));

        // One of two status-bar styles is chosen: ImmersionBar with dark icons at 20% alpha, or
        // Tools.setBarColor applied to the view with id view.
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        showBack();
        showRightText(getString(R.string.authority), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                // The action string opens the system screen for notification listener access;
                // nothing reads a result from it.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
            }
        });

        msglist = new ArrayList<>();

        msglist.add(getString(R.string.call_prompt));

        msglist.add(getString(R.string.info_prompt));

        // Two different fixed literals are compared here, so the condition is always true and both
        // of the next entries are always added.
        if (!"Mecare".equals("BGS")) {
            msglist.add(getString(R.string.wechat));
            msglist.add("QQ");
        }
        msglist.add(getString(R.string.sina_microblog));
        msglist.add("Facebook");
        msglist.add("twitter");
        msglist.add("WhatsApp");
        msglist.add("Messenger");
        msglist.add("instagram");
        msglist.add("Linked in");
        msglist.add("Skype");
        msglist.add("Line");
        msglist.add("Snapchat");
        msglist.add("Telegram");
        msglist.add("Email");

        // The adapter is given only the title list; each title's position follows the order in
        // which the entries are added above.
        listview = findViewById(R.id.listview);
        adapter = new NotificationAdapter(_context, msglist);
        listview.setAdapter(adapter);

        findViewById(R.id.close_all_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the flag count before clear rebuilds the list.
                System.out.println("tag--------size==" + openList.size());

                clear();
            }
        });

        // Runs on every create, so a permission denied earlier is asked for again each time the
        // screen opens.
        checkPemission();
    }

    private void checkPemission() {

        // Only permissions not yet granted are collected, so a repeat call asks for nothing that
        // is already granted.
        List<String> permissions = new ArrayList<>();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_CONTACTS);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_CALL_LOG);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECEIVE_SMS);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_SMS);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This uses the activity's own checkSelfPermission, which exists from API 23, so
            // inside this API 26 branch it is always available.
            if (checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }
        }

        // With nothing missing no dialog is shown, so onRequestPermissionsResult is not called and
        // no flag is changed.
        if (!permissions.isEmpty()) {
            // Request code 1 is the value that onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request code 1 used by checkPemission. Any missing call-related permission
        // turns entry 1 off, and any missing SMS permission turns entry 2 off. Each onChange call
        // saves; turning an entry off asks for nothing again.
        if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                onChange(1, false);

            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                onChange(1, false);

            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                onChange(1, false);

            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                onChange(2, false);

            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                onChange(2, false);

            }

            // ANSWER_PHONE_CALLS is checked only from API 26, as in checkPemission; on older
            // versions it cannot turn flag 1 off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                onChange(1, false);

            }
            // onChange has already saved each change, so this call only redraws the rows.
            adapter.notifyDataSetChanged();
        }
    }

    private void clear() {

        // Builds a new list of the same size with 1 at index 0 and 0 everywhere else; for four
        // flags the result is [1, 0, 0, 0], and an empty list stays empty.
        List<Integer> temp = new ArrayList<>();
        Integer i = 0;
        while (i < openList.size()) {
            if (i == 0) {
                temp.add(i, 1);
            } else {
                temp.add(i, 0);
            }
            i += 1;

        }

        openList.clear();
        // The field now points to the new list, so later onChange calls write to it and not to the
        // one that was cleared.
        openList = temp;

        // Saved right away, so the reset is kept even if the user leaves without using backAction.
        Tools.saveNoti(openList, _context);

        adapter.notifyDataSetChanged();
    }


    @Override
    public void backAction() {
        // Saving before finish writes the latest flags, even though onChange and clear have
        // already saved their own changes.
        save();
        finish();
    }

    public void save() {
        Tools.saveNoti(openList, _context);
    }

    /**
     * Writes a 1 or 0 flag for the entry at index key and saves it at once. The remove-then-add
     * pair keeps the list the same size, so key must already be a valid index or it throws
     * IndexOutOfBoundsException. Keys 1 and 2 are the ones tied to runtime permissions, so turning
     * them on asks again for anything still missing.
     */
    public void onChange(int key, boolean open) {

        if (open && (key == 1||key==2)) {
            checkPemission();
        }
        // Removing and then inserting at the same key keeps every other flag at its index; for [1,
        // 0, 1] with key 1 and open true, the list becomes [1, 1, 1].
        openList.remove(key);
        if (open) {
            openList.add(key, 1);
        } else {
            openList.add(key, 0);
        }
        save();
    }
}
