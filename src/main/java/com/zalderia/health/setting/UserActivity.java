/*
 * Shows and edits the user's profile: age, sex, height, weight, blood-pressure level, skin colour,
 * nickname and avatar. onCreate loads stored values into public fields, filling defaults for unset
 * ones, and list rows open pickers or popups that change only those fields. save() converts inches
 * and pounds back to metric, queues a packed frame on the BLE service and, when logged in, posts
 * the profile to the server. Local storage is written only in the EventBus subscriber
 * onUserInfoEvent, and the blood-pressure index only in onBloodPressureData. The avatar flow runs
 * popup, permission check, camera or gallery, crop activity, then upload, with onActivityResult
 * routing each step by request code.
 */
package com.zalderia.health.setting;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.UserAdapter;
import com.zalderia.health.event.BloodPressureData;
import com.zalderia.health.event.PhotoData;
import com.zalderia.health.event.SyncData;
import com.zalderia.health.event.UserInfoResultData;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.FileUtil;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.CircleImageView;
import com.zalderia.health.write.ProtocolWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserActivity extends BaseActivity implements PopupWindow.OnDismissListener {

    /**
     * Request codes that route results in onActivityResult and onRequestPermissionsResult; each
     * must differ from the others or one flow would receive another's result.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    /**
     * Used as the request code for the camera permission request, so a grant for it leads to
     * gotoCamera.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    private static final int REQUEST_SKIN=1005;

    private MyBleService myBleService;
    public int age;// 年龄
    public int sex;// 0代表男，1代表女
    /**
     * Weight in pounds when unit setting 2 reads 1, otherwise kilograms; it is converted to
     * kilograms only when sent or stored.
     */
    public int kg;
    /**
     * Height in whole inches when unit setting 5 reads 1, otherwise centimetres; save and
     * onUserInfoEvent turn inches back into centimetres.
     */
    public int cm;
    public String nickName;
    public int sNo;
    ListView listview;
    /**
     * Every edit calls notifyDataSetChanged on this adapter so the rows redraw after a field
     * changes.
     */
    UserAdapter userAdapter;
    private View view;
    private TextView tvNumber;

    /**
     * Sex chooser popup, kept in a field so openPopupWindow can refuse to open a second one while
     * it is showing.
     */
    private PopupWindow popupWindow;

    private EditText edNickName;//昵称
    private TextView tvNickName;

    /**
     * Sent to the crop activity and checked on the crop result; only value 1 puts the cropped
     * bitmap into head_image, and nothing in this class reassigns it.
     */
    private int type = 1;//类型:1头像
    /**
     * Blood-pressure level picked last; it waits here until onBloodPressureData sees result 0 and
     * stores it under "bp".
     */
    private int bpIndex=1;

    private RequestOptions requestOptions;

    private CircleImageView head_image;
    /**
     * Target file for the camera capture; gotoCamera sets it and onActivityResult reads it when
     * the camera returns, because the result intent is not used for captures.
     */
    private File tempFile;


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
        setContentView(R.layout.activity_user);

        // Registration lets onUserInfoEvent and onBloodPressureData receive events; onDestroy
        // unregisters, and the two calls must stay paired.
        EventBus.getDefault().register(this);
        myBleService = MyBleService.getInstance();
        // Set while this screen is open; onUserInfoEvent on success and onDestroy both reset it to
        // false.
        HealthApplication.isBackground = true;

        // Picks how the status bar is styled: ImmersionBar with dark icons for one build,
        // Tools.setBarColor on the placeholder view otherwise.
        if(NetTools.isMecare()){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        }else{
            view = findViewById(R.id.view);
            Tools.setBarColor(this,view);
        }

        // A stored 0 means unset, so defaults keep each picker's start index valid; age 20 becomes
        // picker index 14.
        age = Tools.readAge(this);
        if (age==0) {
            age = 20;
        }
        sex = Tools.readSex(this);
        // Unit setting 2 equal to 0 means kilograms; otherwise the pound value is read, with
        // defaults of 60 kg or 145 lb.
        if (Tools.readUnit(2,UserActivity.this)==0) {
            kg = Tools.readKg(this);
            if (kg==0) {
                kg = 60;
            }
        } else {
            kg = Tools.readLbKg(this);
            if (kg==0) {
                kg = 145;
            }
        }
        nickName = (String) SPUtils.get(this, "nickname", "");
        // In inch mode the stored centimetres are converted and rounded half up: 170 cm / 2.54 =
        // 66.93, plus 0.5 gives 67.43, truncated to 67. A stored 0 gives 0.5, which truncates to 0
        // and falls back to 67.
        if (Tools.readUnit(5,UserActivity.this)==1) {
            cm = (int) (Tools.readCm(this) / 2.54f + 0.5);
            if (cm==0) {
                cm = 67;
            }
        } else {
            cm = Tools.readCm(this);
            if (cm==0) {
                cm = 170;
            }
        }

        changeTitle(getString(R.string.personal_info));
        // isFastClick filters repeated taps; saving needs a connected band because save() first
        // writes to the device.
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Tools.isFastClick()) {
                    if (BleHandler.getInstance(UserActivity.this).iscon) {
                        save();
                    } else {
                        Tools.showAlert3(UserActivity.this, getString(R.string.please_connect_the_device));
                    }
                }

            }
        });
        showBack();

        edNickName=findViewById(R.id.ed_user_nickname);
        tvNickName=findViewById(R.id.tv_user_nickname);
        tvNumber = findViewById(R.id.user_number);
        tvNickName.setText(nickName);

        // Tapping the nickname swaps the label for the EditText and opens the keyboard;
        // hideKeyboard undoes the swap and reads the edited text back.
        tvNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvNickName.setVisibility(View.GONE);
                edNickName.setVisibility(View.VISIBLE);
                nickName=tvNickName.getText().toString().trim();
                edNickName.setText(nickName);
                edNickName.setFocusable(true);
                edNickName.setFocusableInTouchMode(true);
                edNickName.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edNickName, 0);
            }
        });

        findViewById(R.id.lay_item_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UserActivity.this, MyQRCodeActivity.class);
                startActivity(intent);
            }
        });

        // The stored phone value is shown only when it is 11 characters starting with "1" or
        // contains "@"; otherwise the label keeps its layout text.
        if (Tools.readLogin(this)) {
            String phone = Tools.readString("phonexxx", this, "");
            if ((phone.startsWith("1") && phone.length() == 11) || phone.contains("@")) {
                tvNumber.setText(phone);
            }
        } else {
            tvNumber.setText(getString(R.string.Not_logged_in));
        }

        // 加载头像
        requestOptions = new RequestOptions()
                .error(R.drawable.icon_head)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.icon_head);
        head_image = findViewById(R.id.head_image1);
        // The locally kept path of the last uploaded crop wins; when it is empty the "headimg"
        // value is used, and Glide shows icon_head while loading or on error.
        String imagePath = (String) SPUtils.get(this, "imagePath", "");
        if (imagePath != null && !"".equals(imagePath.trim())) {
        } else {
            imagePath = (String) SPUtils.get(this, "headimg", "");
        }
        Glide.with(this).applyDefaultRequestOptions(requestOptions).load(imagePath).into(head_image);
        head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadHeadImage();
            }
        });

        listview = findViewById(R.id.listview);
        // Row order here fixes positions 0 to 5 in the click handler below; reordering rows means
        // changing those branches too.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.age));
        list.add(getString(R.string.sex));
        list.add(getString(R.string.height));
        list.add(getString(R.string.weight));
        list.add(getString(R.string.blood_level));
        list.add(getString(R.string.skin_color));
        userAdapter = new UserAdapter(this, list);
        listview.setAdapter(userAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (i == 0) {
                    //年龄
                    List<String> data = new ArrayList<>();
                    // Ages 6 to 120, so index equals age minus 6; age 20 sits at index 14 and
                    // picking index 14 sets age back to 20.
                    for ( int i0 = 6 ; i0 < 121 ; i0++){
                        data.add(i0+"");
                    }

                    SinglePicker<String> picker = new SinglePicker<>(UserActivity.this,data);

                    picker.setCanLoop(false);//禁用循环
                    picker.setTopBackgroundColor(0xFFEEEEEE);
                    picker.setTopHeight(50);
                    picker.setTopLineColor(0xFF33b5e5);
                    picker.setTopLineHeight(1);
                    picker.setTitleText(getString(R.string.pls_select));
                    picker.setTitleTextColor(0xFF999999);
                    picker.setTitleTextSize(12);
                    picker.setCancelTextColor(0xFF33b5e5);
                    picker.setCancelTextSize(13);
                    picker.setSubmitTextColor(0xFF33b5e5);
                    picker.setSubmitTextSize(13);
                    picker.setSubmitText(getString(R.string.ok));
                    picker.setSelectedTextColor(0xFFEE0000);//顶部条目选中颜色
                    picker.setUnSelectedTextColor(0xFF999999);//顶部条目未选中颜色
                    LineConfig config = new LineConfig();
                    config.setColor(0xFFEE0000);//线颜色
                    config.setAlpha(140);//线透明度
                    config.setRatio((float) (1.0 / 8.0));//线比率
                    picker.setLineConfig(config);
                    picker.setItemWidth(200);
                    picker.setBackgroundColor(0xFFE1E1E1);
                    // The picker opens on the current age; this only lines up if age stays within
                    // 6 to 120.
                    picker.setSelectedIndex(age-6);
                    picker.setOnItemPickListener(new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            age=index+6;
                            userAdapter.notifyDataSetChanged();
                        }
                    });
                    picker.show();
                } else if (i == 1) {
                    openPopupWindow(view);
                } else if (i == 2) {
                    //cm
                    List<String> data = new ArrayList<>();
                    if (Tools.readUnit(5,UserActivity.this)==0) {
                        // Centimetre options 100 to 250, so index equals cm minus 100; 170 cm is
                        // index 70.
                        for ( int i0 = 100 ; i0 < 251 ; i0++){
                            data.add(i0+"cm");
                        }
                    } else {
                        // Inch options start at ceil(100 / 2.54) = ceil(39.37) = 40 and run to 97,
                        // so 67 in is index 27; the start matches the 100 cm lower bound.
                        for ( int i0 = (int) Math.ceil(100/2.54f) ; i0 < 98 ; i0++){
                            data.add(i0+"in");
                        }
                    }

                    SinglePicker<String> picker = new SinglePicker<>(UserActivity.this,data);

                    picker.setCanLoop(false);//禁用循环
                    picker.setTopBackgroundColor(0xFFEEEEEE);
                    picker.setTopHeight(50);
                    picker.setTopLineColor(0xFF33b5e5);
                    picker.setTopLineHeight(1);
                    picker.setSubmitText(getString(R.string.ok));
                    picker.setTitleText(getString(R.string.pls_select));
                    picker.setTitleTextColor(0xFF999999);
                    picker.setTitleTextSize(12);
                    picker.setCancelTextColor(0xFF33b5e5);
                    picker.setCancelTextSize(13);
                    picker.setSubmitTextColor(0xFF33b5e5);
                    picker.setSubmitTextSize(13);
                    picker.setSelectedTextColor(0xFFEE0000);//顶部条目选中颜色
                    picker.setUnSelectedTextColor(0xFF999999);//顶部条目未选中颜色
                    LineConfig config = new LineConfig();
                    config.setColor(0xFFEE0000);//线颜色
                    config.setAlpha(140);//线透明度
                    config.setRatio((float) (1.0 / 8.0));//线比率
                    picker.setLineConfig(config);
                    picker.setItemWidth(200);
                    picker.setBackgroundColor(0xFFE1E1E1);

                    if (Tools.readUnit(5,UserActivity.this)==0) {
                        picker.setSelectedIndex(cm-100);
                    } else {
                        // Uses the same 40 offset as the list above, so the open position and the
                        // picked value agree.
                        picker.setSelectedIndex(cm-(int) Math.ceil(100/2.54f));
                    }
                    picker.setOnItemPickListener(new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            if (Tools.readUnit(5,UserActivity.this)==0) {
                                cm=100+index;
                            } else {
                                cm=(int) Math.ceil(100/2.54f)+index;
                            }
                            userAdapter.notifyDataSetChanged();
                        }
                    });
                    picker.show();
                } else if (i == 3) {
                    //kg
                    List<String> data = new ArrayList<>();
                    if (Tools.readUnit(2,UserActivity.this)==0) {
                        // Kilogram options 30 to 200, so index equals kg minus 30; 60 kg is index
                        // 30.
                        for ( int i0 = 30 ; i0 < 201 ; i0++){
                            data.add(i0+"kg");
                        }
                    } else {
                        // Pound options start at ceil(30 / 0.45) = ceil(66.67) = 67 and run to
                        // 445, so 145 lb is index 78; the start matches the 30 kg lower bound.
                        for ( int i0 = (int) Math.ceil(30/0.45f) ; i0 < 446 ; i0++){
                            data.add(i0+"lb");
                        }
                    }

                    SinglePicker<String> picker = new SinglePicker<>(UserActivity.this,data);

                    picker.setCanLoop(false);//禁用循环
                    picker.setTopBackgroundColor(0xFFEEEEEE);
                    picker.setTopHeight(50);
                    picker.setTopLineColor(0xFF33b5e5);
                    picker.setTopLineHeight(1);
                    picker.setTitleText(getString(R.string.pls_select));
                    picker.setSubmitText(getString(R.string.ok));
                    picker.setTitleTextColor(0xFF999999);
                    picker.setTitleTextSize(12);
                    picker.setCancelTextColor(0xFF33b5e5);
                    picker.setCancelTextSize(13);
                    picker.setSubmitTextColor(0xFF33b5e5);
                    picker.setSubmitTextSize(13);
                    picker.setSelectedTextColor(0xFFEE0000);//顶部条目选中颜色
                    picker.setUnSelectedTextColor(0xFF999999);//顶部条目未选中颜色
                    LineConfig config = new LineConfig();
                    config.setColor(0xFFEE0000);//线颜色
                    config.setAlpha(140);//线透明度
                    config.setRatio((float) (1.0 / 8.0));//线比率
                    picker.setLineConfig(config);
                    picker.setItemWidth(200);
                    picker.setBackgroundColor(0xFFE1E1E1);

                    if (Tools.readUnit(2,UserActivity.this)==1) {
                        picker.setSelectedIndex(kg-(int) Math.ceil(30/0.45f));
                    } else {
                        picker.setSelectedIndex(kg-30);
                    }

                    picker.setOnItemPickListener(new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            if (Tools.readUnit(2,UserActivity.this)==1) {
                                // The pound offset must equal the list's first entry, 67, or
                                // picked values would shift.
                                kg=(int) Math.ceil(30/0.45f)+index;
                            } else {
                                kg = 30 + index;
                            }
                            userAdapter.notifyDataSetChanged();
                        }
                    });
                    picker.show();
                } else if (i == 4) {

                    //Blood pressure check mode
                    List<String> data = new ArrayList<>();
                    // Index order of these five labels is the value sent to the device and stored
                    // under "bp".
                    data.add(getString(R.string.Lows));
                    data.add(getString(R.string.normal));
                    data.add(getString(R.string.Slightly_High));
                    data.add(getString(R.string.Moderately_High));
                    data.add(getString(R.string.Severely_High));

                    SinglePicker<String> picker = new SinglePicker<>(UserActivity.this,data);

                    picker.setCanLoop(false);//禁用循环
                    picker.setTopBackgroundColor(0xFFEEEEEE);
                    picker.setTopHeight(50);
                    picker.setTopLineColor(0xFF33b5e5);
                    picker.setTopLineHeight(1);
                    picker.setSubmitText(getString(R.string.ok));
                    picker.setTitleText(getString(R.string.pls_select));
                    picker.setTitleTextColor(0xFF999999);
                    picker.setTitleTextSize(12);
                    picker.setCancelTextColor(0xFF33b5e5);
                    picker.setCancelTextSize(13);
                    picker.setSubmitTextColor(0xFF33b5e5);
                    picker.setSubmitTextSize(13);
                    picker.setSelectedTextColor(0xFFEE0000);//顶部条目选中颜色
                    picker.setUnSelectedTextColor(0xFF999999);//顶部条目未选中颜色
                    LineConfig config = new LineConfig();
                    config.setColor(0xFFEE0000);//线颜色
                    config.setAlpha(140);//线透明度
                    config.setRatio((float) (1.0 / 8.0));//线比率
                    picker.setLineConfig(config);
                    picker.setItemWidth(200);
                    picker.setBackgroundColor(0xFFE1E1E1);
                    // Opens on the stored level, or index 1 when nothing has been saved yet.
                    picker.setSelectedIndex(Tools.readInt("bp",UserActivity.this,1));
                    picker.setOnItemPickListener(new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            // Unlike the other rows, a pick is sent to the device at once, not on
                            // Save; bpIndex waits for the device's reply.
                            bpIndex=index;
                            saveBP(index);
                        }
                    });
                    picker.show();

                } else if (i == 5) {
                    // The skin screen's result code is ignored; onActivityResult only refreshes
                    // the list on return.
                    Intent intent=new Intent(_context, UserSkinSelectActivity.class);
                    startActivityForResult(intent, REQUEST_SKIN);
                }
            }
        });

    }

    public void save() {

        //向手环发送信息
        int p_cm=cm, p_kg=kg;
        if (Tools.readUnit(5,UserActivity.this)==1) {
            p_cm=(int) (cm*2.54f+0.5f);
        }
        if (Tools.readUnit(2,UserActivity.this)==1) {
            p_kg=(int) (kg*0.45f+0.5f);
        }
        // Sex and age are narrowed to bytes for the frame; a null frame is not queued.
        byte[] msg=ProtocolWriter.writeForUserInfoSetting(p_cm,p_kg,(byte) sex,(byte) age);
        if(msg!=null){
            myBleService.pushQueue(msg);
        }

        //向服务器发送数据
        if (!Tools.readLogin(this)) {
            return;
        }
        // Device name stays empty when no device or name is known, so the request still carries
        // the key.
        String deviceName = "";
        if (BleHandler.getInstance(this).myDevice != null && BleHandler.getInstance(this).myDevice.getName() != null){
            deviceName = BleHandler.getInstance(this).myDevice.getName();
        }

        // The nickname is whatever hideKeyboard last committed, or the stored one if the field was
        // never edited.
        Map<String,String> map = new HashMap<>();
        map.put("token",(String) SPUtils.get(this, "token", ""));
        map.put("age",""+age);
        map.put("devId", MySharedPf.getInstance(getApplicationContext()).getUid());
        map.put("deviceName", deviceName);
        map.put("height",""+p_cm);
        map.put("nickName",""+nickName);
        map.put("sex",""+sex);
        map.put("weight",""+p_kg);

        //发送请求
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.UPDATEUSERINFO, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
            }
        });

    }


    /**
     * Sends the chosen level to the band; with no BLE service nothing is sent and the stored level
     * stays as it was.
     */
    public void saveBP(int i) {
        if (myBleService==null) {
            return;
        }
        byte[] bytes = ProtocolWriter.writeForBloodPressure((byte) i);
        myBleService.pushQueue(bytes);
    }



    @Subscribe
    public void onUserInfoEvent(UserInfoResultData item) {
        // Result 0 persists every edited field; any other result shows a failure message, and both
        // branches close the screen.
        if(item.getResult()==0){

            Tools.showAlert3(UserActivity.this,getString(R.string.save_success));
            Tools.saveAge(age, this);
            Tools.saveSex(sex, this);
            SPUtils.put(_context,"nickname",nickName);

            // Height is always stored in centimetres, so inch values are converted with the same
            // rounding as save().
            if (Tools.readUnit(5,UserActivity.this)==1) {
                Tools.saveCm((int) (cm*2.54f+0.5f), this);
            } else {
                Tools.saveCm(cm, this);
            }
            // Both weight units are stored. In pound mode the picked value goes in as pounds and
            // is converted for kilograms; in kilogram mode 60 kg gives 60 / 0.45 = 133.33 + 0.5,
            // truncated to 133 lb.
            if (Tools.readUnit(2,UserActivity.this)==1) {
                Tools.saveLbKg(kg, this);
                Tools.saveKg((int) (kg*0.45f+0.5f), this);
            } else {
                Tools.saveLbKg((int) (kg/0.45f+0.5f), this);
                Tools.saveKg(kg, this);
            }


            HealthApplication.isBackground = false;

            // SyncData is posted only on the first successful save; the flag is cleared before
            // posting so it is sent once.
            if (Tools.readIsFirstLoad(this)) {
                Tools.saveIsFirstLoad(false, this);

                EventBus.getDefault().post(new SyncData());
            }

            UserActivity.this.finish();
        }else{
            Tools.showAlert3(UserActivity.this,getString(R.string.save_failed));
            UserActivity.this.finish();
        }
    }



    @Subscribe
    public void onBloodPressureData(BloodPressureData bloodPressureData) {
        // The picked level is stored only after the device reports success, so a failed write
        // leaves the previous "bp" value.
        if(bloodPressureData.getResult()==0){
            Tools.saveInt("bp", bpIndex, this);
            userAdapter.notifyDataSetChanged();
            Tools.showAlert3(UserActivity.this,getString(R.string.save_success));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onCreate even when the screen closes without saving.
        HealthApplication.isBackground = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 打开弹窗
     * @param view
     */
    private void openPopupWindow(View view) {
        // Stops a second sex popup from stacking on one that is still showing.
        if (popupWindow!= null && popupWindow.isShowing()){
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_sex,null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable lets a tap outside dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);//获取焦点
        popupWindow.setOutsideTouchable(true);//触摸外部关闭
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        // 在底部显示
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0,0);

        setOnPopupViewClick(contentView);

        // Dismissal runs this activity's onDismiss, which undoes the 0.5 dimming applied next.
        popupWindow.setOnDismissListener(this);
        // 背景变暗
        setBackgroundAlpha(0.5f);
    }

    /**
     * Sex codes are 0 for male and 1 for female; each button dismisses the popup, which also
     * restores the window alpha.
     */
    private void setOnPopupViewClick(View view) {
        TextView male = view.findViewById(R.id.tv_male);
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sex = 0;
                userAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        TextView female = view.findViewById(R.id.tv_female);
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sex = 1;
                userAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        TextView cancel = view.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window; 0.5 dims it behind a popup and 1 restores it.
     */
    public void setBackgroundAlpha(float bgAlpha)//bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    // 去除背景颜色
    @Override
    public void onDismiss() {
        // Registered only on the sex popup; the avatar popup restores alpha through its own
        // listener.
        setBackgroundAlpha(1f);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial leaves the screen unchanged and nothing
        // is retried.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoCamera();
            }
        } else if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoPhoto();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CAPTURE: //调用相机拍照
                // The capture goes to tempFile via EXTRA_OUTPUT, so the file, not the result
                // intent, is passed to cropping.
                if (resultCode == RESULT_OK) {
                    if (tempFile != null) {
                        gotoClipActivity(Uri.fromFile(tempFile));
                    }
                }
                break;
            case REQUEST_PICK:  //直接从相册获取
                if (resultCode == RESULT_OK) {
                    // gotoClipActivity ignores a null URI, so a pick returning no data does
                    // nothing.
                    gotoClipActivity(data.getData());
                }
                break;
            case REQUEST_CROP_PHOTO:  //剪切图片返回
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    // The crop result URI is resolved to a file path for both the bitmap preview
                    // and the upload.
                    final String cropImagePath = FileUtil.getRealFilePathFromUri(UserActivity.this, uri);
                    //获取剪裁后的图片
                    Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
                    if (type == 1) {
                        head_image.setImageBitmap(bitMap);
                    }
                    //上传服务器
                    if (cropImagePath != null && !"".equals(cropImagePath)) {
                        // Uploads the crop under the form field "headImg"; a non-null response
                        // deletes the previously stored local avatar file and records the new
                        // path.
                        HttpUtils.getInstance().upload(this, NetTools.UPLOADAVATARURL, "headImg", new File(cropImagePath), new HttpUtils.HttpCallback() {
                            @Override
                            public void onSuccess(String result) {
                                if (result != null) {
                                    // 删除历史的头像
                                    String oldImage = (String) SPUtils.get(UserActivity.this, "imagePath", "");
                                    if (!"".equals(oldImage)) {
                                        File file = new File(oldImage);
                                        if (file.exists() && file.isFile()) {
                                            file.delete();
                                        }
                                    }

                                    SPUtils.put(UserActivity.this, "imagePath", cropImagePath);
                                }
                            }
                        });
                    }

                    // Posted right after the upload starts, without waiting for its callback.
                    EventBus.getDefault().post(new PhotoData());
                }
                break;
            case REQUEST_SKIN:
                // Refreshes the list whatever result code the skin screen returns.
                userAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 开始裁剪
     *
     * @param uri
     */
    public void gotoClipActivity(Uri uri) {
        // A null URI ends here, so no crop screen opens.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.putExtra("type", type);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }
    /**
     * 选择相册或者相机上传头像
     */
    private void uploadHeadImage() {
        LayoutInflater inflater1 = LayoutInflater.from(this);
        View view1 = inflater1.inflate(R.layout.layout_popupwindow, null);
        final TextView btnCamera = (TextView) view1.findViewById(R.id.btn_camera);
        final TextView btnPhoto = (TextView) view1.findViewById(R.id.btn_photo);
        TextView btnCancel = (TextView) view1.findViewById(R.id.btn_cancel);

        // A new popup is built on each call, dims the window to 0.5 and restores 1.0 when
        // dismissed.
        final PopupWindow popupWindow = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

        popupWindow.setOutsideTouchable(true);
        View view_p = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        popupWindow.showAtLocation(view_p, Gravity.BOTTOM, 0, 0);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the camera permission, a request is made and gotoCamera runs later from
                // onRequestPermissionsResult on a grant.
                if (ContextCompat.checkSelfPermission(UserActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserActivity.this, new String[]{Manifest.permission.CAMERA}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    gotoCamera();
                }
                // The popup closes whether the camera opens now or after the permission dialog.
                popupWindow.dismiss();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the gallery, keyed by the read-storage request code.
                if (ContextCompat.checkSelfPermission(UserActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    gotoPhoto();
                }
                popupWindow.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 从相册获取
     */
    private void gotoPhoto() {
        Log.d("evan", "*****************打开图库********************");
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Wraps the pick intent in a chooser so the user picks which gallery app answers.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.please_select_photo)), REQUEST_PICK);
    }

    /**
     * 从相机获取
     */
    private void gotoCamera() {
        Log.d("evan", "*****************打开相机********************");
        //创建拍照存储的图片文件
        tempFile = new File(FileUtil.checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg");
        //跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(UserActivity.this, "com.zalderia.health.fileProvider", tempFile));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on so the tapped view still
        // gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();  //获取当前获得Touch事件的控件
            if (isShouldHideKeyboard(v, ev)) { //判断手指点击的坐标位置是不是在EditText的区域中
                hideKeyboard(v.getWindowToken()); //收起键盘
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    private boolean isShouldHideKeyboard(View v,MotionEvent ev) {
        // Only a focused EditText counts; any other focused view or no focus returns false.
        if (v != null && (v instanceof EditText)) { //判断得到的焦点控件是否包含EditText
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop); //获取此时输入框所在的位置

            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds use strict comparisons, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                return false; // 点击位置如果是在输入框区域，则不需要收起键盘；否则需要
            } else {
                return true;
            }
        }
        return false;
    }
    private void hideKeyboard(IBinder token){
        // A null token means no focused window to hide from, so the nickname is not touched.
        if(token != null){ //当前输入框有焦点
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
            // 隐藏后，EditText恢复成TextView
            tvNickName.setVisibility(View.VISIBLE);
            edNickName.setVisibility(View.GONE);
            // Commits the trimmed edit to the nickName field only; it is stored after a successful
            // save in onUserInfoEvent.
            nickName=edNickName.getEditableText().toString().trim();
            tvNickName.setText(nickName);
        }
    }

}
