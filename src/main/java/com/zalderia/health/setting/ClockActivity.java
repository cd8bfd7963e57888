/*
 * Lists the alarm clocks stored on the band and lets the user add, edit and delete them over BLE.
 * onCreate sends a read request through BleHandler and builds the list and adapter; replies come
 * in through update, received only between onStart and onStop while registered with SubObserver.
 * Each command starts 0x01 0x01 and an operation byte (0 read, 1 set, 2 delete, 3 change), and
 * update dispatches on that operation at smsg[4] with a status at smsg[5]. An added clock joins
 * the list only after the band accepts it; an edit replaces the entry at once.
 */
package com.zalderia.health.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.zalderia.health.adapter.ClockAdapter;
import com.zalderia.health.model.ClockInfo;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ClockActivity extends BaseActivity implements Observer {

    ListView listview;
    List<ClockInfo> msglist;
    boolean isfrist = true;
    Context context;
    ClockAdapter clockAdapter;
    /**
     * Row chosen by the latest long-press; read only when the user confirms the delete dialog.
     */
    int delIndex;
    /**
     * Clock named in the latest delete command; a successful delete reply removes this object from
     * the list.
     */
    ClockInfo delClockInfo;
    /**
     * Clock from the last RESULT_OK of the edit screen; a successful set reply appends this object
     * to the list.
     */
    private ClockInfo clockInfo;


    @Override
    public void update(Observable o, Object arg) {
        // Only key 1 is handled, and its smsg entry holds the raw reply bytes; any other key falls
        // through the switch and is ignored.
        Map<String, Object> map = (Map<String, Object>) arg;
        int k = Integer.parseInt(map.get("key").toString());
        switch (k) {
            case 1:
                byte[] smsg = (byte[]) map.get("smsg");

                // Replies are matched on the bytes 1, 1 that every command array here begins with;
                // smsg[4] then names the operation answered and smsg[5] its status.
                if (smsg[0] == 1 && smsg[1] == 1) {
                    // Read reply: the list is rebuilt from scratch, so clocks missing from this
                    // reply drop out of the display.
                    if (smsg[4] == 0) {
                        msglist.clear();
                        if (smsg.length >= 9) {

                            // Clock count, masked with 0xFF so a byte above 127 is not read as
                            // negative.
                            int len = smsg[6] & 0xFF;

                            if (len > 0) {


                                // Each clock is five bytes starting at index 7, and the loop stops
                                // at the count or when a full record no longer fits. Example: with
                                // len 2, clock 1 uses bytes 12 to 16, so it is read only if the
                                // reply has at least 17 bytes.
                                for (int i = 0; i < len && i * 5 + 11 < smsg.length; i++) {
                                    byte[] t = new byte[5];

                                    t[0] = smsg[i * 5 + 7];
                                    t[1] = smsg[i * 5 + 8];
                                    t[2] = smsg[i * 5 + 9];
                                    t[3] = smsg[i * 5 + 10];
                                    t[4] = smsg[i * 5 + 11];

                                    Log.i("aaa", Tools.logbyte(t));
                                    ClockInfo clockInfo = new ClockInfo(t);
                                    msglist.add(clockInfo);
                                }

                            } else {
                                // When the band reports no clocks, three clocks at 8:00, 12:00 and
                                // 18:00 with days 1,2,3,4,5 are sent to it and shown at once,
                                // without waiting for their replies.
                                ClockInfo clockInfo = new ClockInfo();
                                clockInfo.c_min = 0;
                                clockInfo.c_hour = 8;
                                clockInfo.valueArray = "1,2,3,4,5";

                                setClock(clockInfo);
                                msglist.add(clockInfo);
                                // The 200 ms pauses space the three set commands apart and block
                                // the thread running update meanwhile.
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ClockInfo clockInfo2 = new ClockInfo();
                                clockInfo2.c_min = 0;
                                clockInfo2.c_hour = 12;
                                clockInfo2.valueArray = "1,2,3,4,5";
                                setClock(clockInfo2);
                                msglist.add(clockInfo2);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ClockInfo clockInfo3 = new ClockInfo();
                                clockInfo3.c_min = 0;
                                clockInfo3.c_hour = 18;
                                clockInfo3.valueArray = "1,2,3,4,5";
                                setClock(clockInfo3);
                                msglist.add(clockInfo3);
                            }

                        }


                        // Runs even when the reply is shorter than 9 bytes, in which case the list
                        // is left empty.
                        clockAdapter.notifyDataSetChanged();


                    } else if (smsg[4] == 1) {

                        // Set reply: status 0 appends the clock from the last edit-screen result,
                        // so an added clock appears only after the band accepts it; statuses 1 to
                        // 4 only show a message.
                        if (smsg[5] == 0) {
                            if (clockInfo != null) {
                                msglist.add(clockInfo);
                                clockAdapter.notifyDataSetChanged();
                            }

                            Tools.showAlert3(ClockActivity.this, getString(R.string.success));

                        } else if (smsg[5] == 1) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_is_max));
                        } else if (smsg[5] == 2) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_is_exists));
                        } else if (smsg[5] == 3) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_type_not_supported));
                        } else if (smsg[5] == 4) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_params_error));
                        }
                    } else if (smsg[4] == 2) {
                        // Delete reply: only status 0 changes the list; other statuses just show a
                        // message.
                        if (smsg[5] == 0) {

                            // Removes the clock whose deletion was confirmed, wherever a later
                            // long-press has moved delIndex.
                            msglist.remove(delClockInfo);
                            clockAdapter.notifyDataSetChanged();

                            Tools.showAlert3(ClockActivity.this, getString(R.string.success));
                        } else if (smsg[5] == 1) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_is_not_exists));
                        } else if (smsg[5] == 2) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_params_error));
                        }

                    } else if (smsg[4] == 3) {
                        // Change reply only reports the result, because the list entry was already
                        // replaced when the edit screen returned.
                        if (smsg[5] == 0) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.success));
                        } else if (smsg[5] == 1) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_is_not_exists));
                        } else if (smsg[5] == 2) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_params_error));
                        }
                    }
                }
                break;
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replies that arrive while the screen is stopped are not seen, including an answer to a
        // command sent just before stopping.
        SubObserver.getInstance().addObs(ClockActivity.this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        SubObserver.getInstance().delObs(ClockActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);

        // The read request goes out before msglist exists; its reply is handled only after onStart
        // registers the observer, and by then onCreate has built the list and adapter.
        readclock();
        changeTitle(getString(R.string.alarm_clock));
        showBack();
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        showRightText(getString(R.string.add), new MyOnClickListener() {

            @Override
            public void onClick(View v) {
                // context is assigned further down in onCreate, but this listener reads it only on
                // a click, after onCreate has finished.
                Intent intent = new Intent(context, ClockMakeActivity.class);
                // Request code 10 is not checked in onActivityResult, which goes by resultCode
                // alone.
                startActivityForResult(intent, 10);
            }
        });
        context = this;
        listview = findViewById(R.id.listview);
        msglist = new ArrayList<ClockInfo>();

        clockAdapter = new ClockAdapter(context, msglist);
        listview.setAdapter(clockAdapter);
        listview.setOnItemClickListener(clockAdapter);
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The position is kept in a field because the dialog callback reads it later.
                delIndex = position;


                new MDAlertDialog.Builder(ClockActivity.this)
                        .setHeight(0.21f)
                        .setWidth(0.7f)
                        .setTitleVisible(true)
                        .setTitleText(getString(R.string.prompt))
                        .setTitleTextColor(R.color.black_light)
                        .setContentText(getString(R.string.is_sdelete))
                        .setContentTextColor(R.color.black_light)
                        .setLeftButtonText(getString(R.string.cancel))
                        .setLeftButtonTextColor(R.color.gray)
                        .setRightButtonText(getString(R.string.delete))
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
                                // The clock is looked up at confirmation from the position saved
                                // at long-press and kept in delClockInfo for the reply; nothing is
                                // removed until the band answers.
                                ClockInfo c = msglist.get(delIndex);
                                delClockInfo = c;
                                delClock(c);

                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();
                return true;
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == data) {
            return;
        }
        switch (resultCode) {
            case RESULT_OK:
                clockInfo = (ClockInfo) data.getSerializableExtra("clockInfo");
                // An index of -1 marks a new clock; any other value is the row being edited, and a
                // missing extra reads as 0, the first row.
                int index = data.getIntExtra("index", 0);
                if (index == -1) {
                    // A new clock is only sent here; update adds it to the list when the band
                    // replies with success.
                    setClock(clockInfo);
                } else {
                    // The change command names the clock by its old hour and minute, so it is
                    // built from the list entry before that entry is replaced.
                    changeClock(msglist.get(index), clockInfo);
                    msglist.remove(index);
                    msglist.add(index, clockInfo);
                }
                clockAdapter.notifyDataSetChanged();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clockAdapter.notifyDataSetChanged();
    }

    public void perMsg(byte[] smsg) {


    }


    public void openClock(ClockInfo clockInfo) {
        // Passing the same clock as old and new sends a change command that names the clock by its
        // current time and carries its current hour, minute and days.
        changeClock(clockInfo, clockInfo);
    }


    public void  readclock(){
        // Operation byte 0 asks the band for its clock list; the read branch of update handles the
        // reply.
        byte[] cmd = {0x01, 0x01, 0x00};
        byte[] sendmsg = Tools.makeSend(cmd);

        BleHandler.getInstance(this.getApplication()).sendMsg(sendmsg);
    }

    public void setClock(ClockInfo clockInfo) {
        // Layout: 0x01 0x01, operation 1, a zero byte, hour, minute, days from getweek() and a
        // trailing zero; each value is cast to byte, so only its low eight bits are sent.
        byte[] cmd = {0x01, 0x01, 0x01, 0x00, (byte) clockInfo.c_hour, (byte) clockInfo.c_min, (byte) clockInfo.getweek(), 0x00};
        byte[] sendmsg = Tools.makeSend(cmd);

        BleHandler.getInstance(this.getApplication()).sendMsg(sendmsg);
    }

    public void delClock(ClockInfo clockInfo) {
        // Delete names the clock by hour and minute only.
        byte[] cmd = {0x01, 0x01, 0x02, (byte) clockInfo.c_hour, (byte) clockInfo.c_min};
        byte[] sendmsg = Tools.makeSend(cmd);

        BleHandler.getInstance(this.getApplication()).sendMsg(sendmsg);
    }

    public void changeClock(ClockInfo oldclockInfo, ClockInfo clockInfo) {
        // Old hour and minute followed by a zero byte, then the new hour, minute and days with a
        // trailing zero.
        byte[] cmd = {0x01, 0x01, 0x03, (byte) oldclockInfo.c_hour, (byte) oldclockInfo.c_min, 0x00, (byte) clockInfo.c_hour, (byte) clockInfo.c_min, (byte) clockInfo.getweek(), 0x00};
        byte[] sendmsg = Tools.makeSend(cmd);

        BleHandler.getInstance(this.getApplication()).sendMsg(sendmsg);
    }


}
