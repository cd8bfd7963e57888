/*
 * Edits the sedentary-reminder settings held in one LongSittingInfo, which setValue fills when the
 * screen opens. The switch, the interval sheet, the weekday screen and four time pickers each
 * write into longSit and then call refview to redraw. Save runs savemsg, which checks that the two
 * time windows are in order, stores the values with saveValue and then has saveLs queue a protocol
 * frame on MyBleService. The device's reply arrives as a LongsitSettingData event on EventBus, so
 * the screen registers in onCreate and unregisters in onDestroy.
 */
package com.zalderia.health.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.bean.LongSitInfo;
import com.zalderia.health.event.LongsitSettingData;
import com.zalderia.health.model.LongSittingInfo;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.ActionSheetDialog;
import com.zalderia.health.ui.MyAlertDialog;
import com.zalderia.health.ui.SwitchButton;
import com.zalderia.health.write.ProtocolWriter;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LongSitActivity extends BaseActivity {
    SwitchButton wiperSwitch1;
    /**
     * Working copy of the settings: every listener changes it and refview reads it, so the widgets
     * only show what this object holds.
     */
    LongSittingInfo longSit;
    /**
     * Chooses which time maketime's confirm button overwrites: 1 is the start and 2 the end of the
     * first window, 3 the start and 4 the end of the second. Each time label's click listener sets
     * it just before calling maketime.
     */
    int timetype;
    LinearLayout ltimeview;
    TextView ltimetxt;

    LinearLayout repeatview;
    TextView repeattxt;

    TextView begintxt1, endtxt1, begintxt2, endtxt2;
    private MyBleService myBleService;
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_sit);
        // Registering here lets onLongsitSetting receive the device's reply to a save.
        EventBus.getDefault().register(this);
        myBleService = MyBleService.getInstance();
        longSit = new LongSittingInfo();
        // longSit must be filled before the refview call at the end of onCreate draws it.
        longSit.setValue(this);

        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        changeTitle(getString(R.string.sedentary_reminder));
        showBack();

        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                // When Tools.isFastClick reports a rapid repeat tap, the tap does nothing;
                // otherwise savemsg runs.
                if (Tools.isFastClick()) {
                } else {
                    savemsg();
                }
            }
        });

        wiperSwitch1 = findViewById(R.id.wiperSwitch1);
        ltimeview = findViewById(R.id.ltimeview);
        ltimetxt = findViewById(R.id.ltimetxt);
        repeatview = findViewById(R.id.repeatview);
        repeattxt = findViewById(R.id.repeattxt);

        begintxt1 = findViewById(R.id.begintxt1);
        endtxt1 = findViewById(R.id.endtxt1);
        begintxt2 = findViewById(R.id.begintxt2);
        endtxt2 = findViewById(R.id.endtxt2);

        ltimeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remindGap stores an index from 1 to 4, not minutes, and refview shows it as
                // remindGap * 15; for example, choosing the third item stores 3, which is shown as
                // 45 minutes.
                new ActionSheetDialog(LongSitActivity.this).builder()
                        .setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("15" + getString(R.string.minz),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        longSit.remindGap = 1;
                                        refview();
                                    }
                                })
                        .addSheetItem("30" + getString(R.string.minz),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        longSit.remindGap = 2;
                                        refview();
                                    }
                                })
                        .addSheetItem("45" + getString(R.string.minz),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        longSit.remindGap = 3;
                                        refview();
                                    }
                                })
                        .addSheetItem("60" + getString(R.string.minz),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        longSit.remindGap = 4;
                                        refview();
                                    }
                                }).show();

            }
        });

        repeatview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeekActivity gets the current comma-separated day list under "week";
                // onActivityResult reads its answer under the same key.
                Intent intent = new Intent(LongSitActivity.this, WeekActivity.class);
                intent.putExtra("week", longSit.valueArray);
                startActivityForResult(intent, 10);
            }
        });
        wiperSwitch1.setOnChangeListener(new OnChangeListener() {

            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // The switch updates the model first, so that refview and opensit both see the new
                // state.
                longSit.open = state;
                refview();
                opensit();
            }

        });

        begintxt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timetype = 1;
                maketime();
            }
        });

        endtxt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timetype = 2;
                maketime();
            }
        });

        begintxt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timetype = 3;
                maketime();
            }
        });

        endtxt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timetype = 4;
                maketime();
            }
        });
        // First draw, after every view has been looked up; refview would fail on any view still
        // null.
        refview();
    }

    /**
     * Shows a wheel time picker in a dialog. Confirm reads wheelMain.getTime, which is split on
     * ':' into hour then minute, and writes that pair into the fields chosen by timetype. Cancel
     * does nothing.
     */
    public void maketime() {
        View timepickerview = LayoutInflater.from(LongSitActivity.this)
                .inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(LongSitActivity.this);
        final WheelMain wheelMain = new WheelMain(timepickerview);
        wheelMain.context = LongSitActivity.this;
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        // The wheel starts at the current clock time, not at the value already stored for the
        // field being edited.
        wheelMain.initDateTimePicker(calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        // The confirm label sits on the dialog's negative button and the cancel label on its
        // positive one, so the handlers below match those labels, not the method names.
        MyAlertDialog timedlg = new MyAlertDialog(LongSitActivity.this).builder()
                .setTitle("").setView(timepickerview)
                .setNegativeButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String time = wheelMain.getTime();
                        String[] sp = time.split(":");
                        // A timetype outside 1 to 4 changes nothing, but the view is still
                        // refreshed.
                        if (timetype == 1) {
                            longSit.s_hour1 = Integer.parseInt(sp[0]);
                            longSit.s_min1 = Integer.parseInt(sp[1]);
                        } else if (timetype == 2) {
                            longSit.e_hour1 = Integer.parseInt(sp[0]);
                            longSit.e_min1 = Integer.parseInt(sp[1]);
                        } else if (timetype == 3) {
                            longSit.s_hour2 = Integer.parseInt(sp[0]);
                            longSit.s_min2 = Integer.parseInt(sp[1]);
                        } else if (timetype == 4) {
                            longSit.e_hour2 = Integer.parseInt(sp[0]);
                            longSit.e_min2 = Integer.parseInt(sp[1]);
                        }
                        refview();
                    }
                });
        timedlg.setPositiveButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        timedlg.show();
    }

    /**
     * Rewrites every widget from longSit, so any change to the model shows up after one call. Each
     * edit handler calls it.
     */
    public void refview() {
        wiperSwitch1.setmSwitchOn(longSit.open);
        ltimetxt.setText(longSit.remindGap * 15 + getString(R.string.minz));
        // Tools.weekname turns the comma-separated day list into the text shown on the repeat row.
        repeattxt.setText(Tools.weekname(longSit.valueArray,this));

        begintxt1.setText(getString(R.string.start_time) + " " + longSit.getTime1());
        endtxt1.setText(getString(R.string.end_time) + " " + longSit.getTime2());

        begintxt2.setText(getString(R.string.start_time) + " " + longSit.getTime3());
        endtxt2.setText(getString(R.string.end_time) + " " + longSit.getTime4());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning early when there is no data also skips the call to super.
        if (data == null) {
            return;
        }
        // requestCode is not checked: any RESULT_OK result that carries a "week" extra replaces
        // the day list.
        if (resultCode == RESULT_OK) {
            longSit.valueArray = data.getStringExtra("week");
            refview();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns each time into minutes since midnight (08:30 becomes 8 * 60 + 30 = 510) and requires
     * start1 <= end1 <= start2 <= end2, with equal values allowed. For example, 09:00–12:00 gives
     * 540–720, and a second window starting at 11:00 gives 660, which is less than 720, so the
     * save is refused. A refused save stores nothing and sends nothing.
     */
    public void savemsg() {
        int begintm1 = longSit.s_hour1 * 60 + longSit.s_min1;
        int endtm1 = longSit.e_hour1 * 60 + longSit.e_min1;

        int begintm2 = longSit.s_hour2 * 60 + longSit.s_min2;
        int endtm2 = longSit.e_hour2 * 60 + longSit.e_min2;

        boolean go = true;
        // Only the first failed check is taken, but any failure has the same effect: the failure
        // alert, then return.
        if(endtm2<begintm2) {
            go = false;
        }
        else if(begintm2<endtm1) {
            go = false;
        }else if(endtm1<begintm1) {
            go = false;
        }

        if(go==false) {
            Tools.showAlert3(_context, getString(R.string.settings_failed));
            return;
        }
        // The local copy is written before the frame is queued, so it stays stored even if the
        // device later reports a failure.
        longSit.saveValue(LongSitActivity.this);
        saveLs();
    }
    /**
     * Builds a three-byte command whose last byte is 1 when the reminder is on and 2 when it is
     * off. Tools.makeCRC16 turns it into a frame with a checksum, and Tools.logbyte logs that
     * frame.
     */
    public void opensit() {
        int opstate;
        if (longSit.open) {
            opstate = 1;
        } else {
            opstate = 2;
        }
        byte v[] = new byte[3];
        v[0] = (byte) 0xCD;
        v[1] = 0x03;
        v[2] = (byte)(opstate&0x0ff);
        byte[] frame = Tools.makeCRC16(v);

        Tools.logbyte(frame);
    }

    public void saveLs() {
        // Every comma-separated entry must parse as an integer; an empty or non-numeric entry
        // makes Integer.parseInt below throw NumberFormatException out of saveLs before anything
        // is queued.
        String[] week1 = longSit.valueArray.split(",");

        // bit i set when weekday i+1 is selected; bit 7 follows the on/off switch
        String weekbinstr = "";
        for (int i = 0; i <8; i++) {
            boolean isopen = false;
            for (String it : week1) {
                int day = Integer.parseInt(it);
                if(i==day-1){
                    isopen = true;
                    break;
                }
            }
            if(i==7&&longSit.open == true) {
                isopen = true;
            }
            if (isopen) {
                weekbinstr = "1" + weekbinstr;
            }else{
                weekbinstr = "0" + weekbinstr;
            }
        }
        Integer.parseInt(weekbinstr,2);

        int gap = 0;
        if(longSit.remindGap == 1) {
            gap = 15;
        }else if(longSit.remindGap == 2) {
            gap = 30;
        }else if(longSit.remindGap == 3) {
            gap = 45;
        }else if(longSit.remindGap == 4) {
            gap = 60;
        }

        // The device payload copies longSit field by field; remindGap goes across as the 1 to 4
        // index and the day list as the raw comma-separated string. ProtocolWriter encodes it, and
        // pushQueue queues it for MyBleService to send.
        LongSitInfo info = new LongSitInfo();
        info.s_hour1 = longSit.s_hour1;
        info.s_min1 = longSit.s_min1;
        info.e_hour1 = longSit.e_hour1;
        info.e_min1 = longSit.e_min1;
        info.s_hour2 = longSit.s_hour2;
        info.s_min2 = longSit.s_min2;
        info.e_hour2 = longSit.e_hour2;
        info.e_min2 = longSit.e_min2;
        info.remindGap = longSit.remindGap;
        info.open = longSit.open;
        info.valueArray = longSit.valueArray;
        Log.d("week", longSit.valueArray);
        myBleService.pushQueue(ProtocolWriter.writeForLongSitSetting(info));
    }

    /**
     * A result of 0 counts as success: the success alert is shown, RESULT_OK is set and the screen
     * closes. Any other value shows the failure alert and keeps the screen open so the user can
     * retry.
     */
    @Subscribe
    public void onLongsitSetting(LongsitSettingData event) {
        if(event.getResult() == 0) {
            Tools.showAlert3(this,getString(R.string.save_success));
            setResult(RESULT_OK);
            finish();
        }else {
            Tools.showAlert3(this,getString(R.string.save_failed));
        }
    }
    public void perMsg(byte[] value) {
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed activity no longer receives
        // reply events.
        EventBus.getDefault().unregister(this);
    }
}
