/*
 * Builds the settings tab: a header with avatar and name, a menu list, and a logout button, and it
 * runs the step and sleep target pickers in place. Picking a target queues a command on the shared
 * BLE service and keeps the pending value in step or sleepTarget, with type recording which one.
 * The band's TargetSettingData reply arrives through EventBus, then saves that value locally and
 * refreshes the list. Profile name and avatar are re-read from preferences on each onResume.
 * PhotoData and DeviceBaseInfoData events refresh the avatar and the list.
 */
package com.zalderia.health.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.adapter.ThrAdapter;
import com.zalderia.health.event.DeviceBaseInfoData;
import com.zalderia.health.event.PhotoData;
import com.zalderia.health.event.TargetSettingData;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.login.LoginActivity;
import com.zalderia.health.login.ProtocolActivity;
import com.zalderia.health.one.DeviceListActivity;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.CircleImageView;
import com.zalderia.health.ui.NavigationBar;
import com.zalderia.health.write.ProtocolWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingFragment extends Fragment {
    View view;
    ListView listview;
    private TextView tv_name;
    ThrAdapter setAdapter;
    private CircleImageView img_head;
    List<String> menuItems;
    private Button btn_login_out;
    private ImageView img_userInfo;
    private MyBleService myBleService;
    private RequestOptions requestOptions;
    /**
     * Pending step target: set when the command is queued and saved locally only after the band
     * confirms.
     */
    private int step;
    /**
     * Pending sleep target in hours, 5..14, following the same confirm-then-save rule as step.
     */
    private int sleepTarget;
    /**
     * Marks which target awaits a reply: 1 for steps, 2 for sleep. Any other value makes
     * onTargetSettingData save nothing but still show the result.
     */
    private int type;
    /**
     * Not assigned in this class; the feedback and logout paths cast it to MainActivity.
     */
    public Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("qob","SettingFragment onCreate");
        // Registering in onCreate rather than in onCreateView keeps replies arriving while the
        // view is destroyed and rebuilt; it pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // The default avatar shows while loading and when loading fails, and every image is
        // circle-cropped.
        requestOptions = new RequestOptions().error(R.drawable.icon_head).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.icon_head);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_thr, container, false);
        NavigationBar navigationBar = view.findViewById(R.id.navigationbar);
        navigationBar.setTitle(getString(R.string.settings));
        myBleService = MyBleService.getInstance();
        listview = view.findViewById(R.id.listview);
        // The list header takes position 0, so menu entry i is clicked at position i + 1. For
        // example, connected equipment is position 1 and feedback is position 8.
        menuItems = new ArrayList<>();
        menuItems.add(getString(R.string.connected_equipment));
        menuItems.add(getString(R.string.sport_target));
        menuItems.add(getString(R.string.sleep_target));
        menuItems.add(getString(R.string.unit_settings));
        menuItems.add(getString(R.string.WeChat_Sports));
        menuItems.add(getString(R.string.about_us));
        menuItems.add(getString(R.string.help_bar));
        menuItems.add(getString(R.string.Improved_feedback));
        setAdapter = new ThrAdapter(getContext(), menuItems);
        listview.setAdapter(setAdapter);
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.settingfragent_head, null);
        tv_name = headView.findViewById(R.id.tv_name);
        img_head = headView.findViewById(R.id.img_band);
        // Tapping the name acts only when logged out: it opens the login screen and finishes the
        // host activity.
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tools.readLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        listview.addHeaderView(headView);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    // With no bound device the user goes to the device list; otherwise the user
                    // goes to the device settings screen.
                    if(BleHandler.getInstance(getActivity()).myDevice == null){
                        Intent intent = new Intent(getContext(), DeviceListActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getContext(), SetActivity.class);
                        startActivity(intent);
                    }
                }  else if (position == 2) {
                    // Step targets offered: 15 values from 8000 to 100000.
                    final List<String> list = new ArrayList();
                    list.add("8000");
                    list.add("10000");
                    list.add("15000");
                    list.add("20000");
                    list.add("25000");
                    list.add("30000");
                    list.add("35000");
                    list.add("40000");
                    list.add("45000");
                    list.add("50000");
                    list.add("60000");
                    list.add("70000");
                    list.add("80000");
                    list.add("90000");
                    list.add("100000");
                    SinglePicker picker = new SinglePicker<String>(getActivity(), list);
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
                    picker.setSelectedTextColor(0xFFEE0000);
                    picker.setUnSelectedTextColor(0xFF999999);
                    LineConfig config = new LineConfig();
                    config.setColor(0xFFEE0000);//线颜色
                    config.setAlpha(140);//线透明度
                    config.setRatio(1.0f / 8.0f);
                    picker.setLineConfig(config);
                    picker.setItemWidth(200);
                    picker.setBackgroundColor(0xFFE1E1E1);
                    // Preselects the stored step target. If the stored value is not in the list,
                    // the picker starts at 8000 (index 0). For example, a stored 15000 matches at
                    // i = 2.
                    int index = 0;
                    for(int i=0;i<list.size();i++) {
                       if(Tools.readStep(context) == Integer.parseInt(list.get(i))){
                           index = i;
                           break;
                       }

                    }
                    picker.setSelectedIndex(index);
                    picker.setOnItemPickListener(new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            // isNumeric guards parseInt; every listed item is all digits, so it
                            // passes for this list.
                            if (isNumeric(item)) {
                                // The return value is unused; the connection test reads the static
                                // BleHandler.iscon flag.
                                BleHandler.getInstance(getContext());
                                if (BleHandler.iscon) {
                                    // step and type are set only when the command is actually
                                    // queued, so a missing connection leaves the previous pending
                                    // state as it was.
                                    step = Integer.parseInt(item);
                                    myBleService.pushQueue(InstructTools.setSportTarget(step));
                                    type = 1;
                                } else {
                                    Tools.showAlert3(getContext(), getString(R.string.please_connect_the_device));
                                }
                            } else {
                                Tools.showAlert3(getContext(), getString(R.string.enter_number));
                            }
                        }
                    });
                    picker.show();
                } else if (position == 3) {
                    final List<String> list = new ArrayList<String>();
                    // Builds labels for 5 to 14 hours: i runs from 4 to 13 and each label shows i
                    // + 1, so list index k means k + 5 hours.
                    for (int i = 4; i < 14; i++) {
                        list.add((i + 1) + getString(R.string.nhour));
                    }
                    SinglePicker picker = new SinglePicker<String>(getActivity(), list);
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
                    picker.setSelectedTextColor(0xFFEE0000);
                    picker.setUnSelectedTextColor(0xFF999999);
                    LineConfig config = new LineConfig();
                    config.setColor(0xFFEE0000);//线颜色
                    config.setAlpha(140);//线透明度
                    config.setRatio(1.0f / 8.0f);
                    picker.setLineConfig(config);
                    picker.setItemWidth(200);
                    picker.setBackgroundColor(0xFFE1E1E1);
                    // The stored hours minus 5 give the row. For example, a stored 8 selects index
                    // 3, the 8-hour label.
                    picker.setSelectedIndex(Tools.readSleep(getContext()) - 5);
                    picker.setOnItemPickListener(new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            BleHandler.getInstance(getContext());
                            if (BleHandler.iscon) {
                                // This is the inverse of the preselect mapping, so index 3 becomes
                                // 8 hours. The hours go as a byte in the third argument of
                                // writeForTargetSetting, with 0x03 as the first argument.
                                sleepTarget = index + 5;
                                myBleService.pushQueue(ProtocolWriter.writeForTargetSetting((byte)0x03,0,(byte)sleepTarget,(byte)0));
                                type = 2;
                            } else {
                                Tools.showAlert3(getContext(), getString(R.string.please_connect_the_device));
                            }
                        }
                    });
                    picker.show();
                } else if (position == 4) {
                    Intent intent = new Intent(getContext(), UnitSelectActivity.class);
                    startActivity(intent);
                } else if (position == 5) {
                    Intent intent = new Intent(getContext(), WeChatSportActivity.class);
                    startActivity(intent);
                } else if (position == 6) {
                    Intent intent = new Intent(getContext(), AboutUseActivity.class);
                    startActivity(intent);
                } else if (position == 8) {
                    // If a log file exists at this external storage path, its text is appended
                    // after the app version line in the mail body; otherwise only the version is
                    // sent. An IOException while reading is printed and no mail is sent.
                    String path = Environment.getExternalStorageDirectory().getPath() + "/MeCareLog.txt";
                    File fileP = new File(path);
                    if (fileP.exists()) {
                        try {
                            String result = Tools.readSDFile(path);
                            Tools.sendMail(((MainActivity) context), "App版本：" + Tools.getAppInfo(context) + "\n" + result);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Tools.sendMail(((MainActivity) context), "App版本：" + Tools.getAppInfo(context));
                    }
                } else if (position == 7) {
                    Intent intent = new Intent(getContext(), HelpActivity.class);
                    startActivity(intent);
                }else if(position == 9){
                    Intent intent = new Intent(context, PermissionActivity.class);
                    startActivity(intent);
                }else if(position == 10){
                    Intent intent = new Intent(context, ProtocolActivity.class);
                    startActivity(intent);
                }
            }
        });
        btn_login_out = view.findViewById(R.id.btn_login_out);
        btn_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the login flag, drops the Bluetooth link, and removes the stored
                // avatar path, remote avatar and token. It then opens login and finishes the host
                // activity.
                Tools.saveLogin(false,getContext());
                BleHandler.getInstance(context).disBle();
                SPUtils.remove(getActivity(),"imagePath");
                SPUtils.remove(getActivity(),"headimg");
                SPUtils.remove(getActivity(),"token");
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                ((MainActivity) context).finish();
            }
        });
        img_userInfo = view.findViewById(R.id.img_userInfo);
        img_userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserActivity.class);
               startActivity(intent);
            }
        });
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early when detached, since every step below needs the activity for preferences
        // and Glide.
        if(getActivity() == null){
            return;
        }
        // The local imagePath wins. If it is null or blank, the stored headimg value is used
        // instead, and the request options fall back to the default avatar if that load fails too.
        String imagePath = (String) SPUtils.get(getActivity(),"imagePath","");
        if(imagePath == null || "".equals(imagePath.trim())){
            imagePath = (String)SPUtils.get(getActivity(),"headimg","");
        }
        Glide.with(getActivity()).applyDefaultRequestOptions(requestOptions).load(imagePath).into(img_head);
        if (Tools.readLogin(getActivity())) {
            String name = (String)SPUtils.get(getActivity(),"nickname","");
            // The nickname is shown only when it is non-empty and does not contain http. Otherwise
            // the string stored under phonexxx is shown, defaulting to empty.
            if(name != null && !"".equals(name) && !name.contains("http")){
                tv_name.setText(name);
            }else{
                tv_name.setText(Tools.readString("phonexxx", getActivity(),""));
            }
        } else {
            tv_name.setText(getString(R.string.Not_logged_in));
        }
    }

    @Subscribe
    public void onTargetSettingData(TargetSettingData event){
        // A result of 0 means the band accepted the target. type decides which pending value is
        // persisted, then the list rows are re-bound.
        if(event.getResult() == 0){
            if(type == 1) {
                Tools.saveStep(step, context);
            }else if(type == 2){
                Tools.saveSleep(sleepTarget,context);
            }
            Tools.showAlert3(context,getString(R.string.save_success));
            refView();
        }else{
            Tools.showAlert3(context,getString(R.string.save_failed));
        }
    }

    @Subscribe
    public void onPhotoData(PhotoData event){
        // Decodes the local avatar file directly into the header image without going through
        // Glide, so the request options are not applied here.
        if(!"".equals(SPUtils.get(getActivity(),"imagePath",""))
                && SPUtils.get(getActivity(),"imagePath","") != null){
            Bitmap bm = BitmapFactory.decodeFile((String)SPUtils.get(getActivity(),"imagePath",""));
            img_head.setImageBitmap(bm);
        }
    }

    /**
     * 判断是否为整数
     * @param str 传入的字符串
     * @return 是整数返回true,否则返回false
     */
    public static boolean isNumeric(String str) {
        // Null and empty are rejected first because [0-9]* also matches the empty string. After
        // that, only all-digit strings pass: "15000" is true, while "-5" and " 5" are false.
        if (str == null || str.equals("")) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Only re-binds the existing rows. It does nothing if onCreateView has not yet built the
     * adapter.
     */
    public void refView(){
        if(setAdapter!= null){
            setAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onDeviceBaseInfoData(DeviceBaseInfoData event){
        // Re-binds the rows when device info arrives. The null check covers events delivered
        // before the view exists.
        if(setAdapter!= null){
            setAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
