/*
 * Lists the phone's contacts with a letter index and pushes the checked ones to a BLE device one
 * at a time. On create, the screen registers with SubObserver and asks for the contacts
 * permission. Once it is granted, a worker thread reads the contacts and posts them to the
 * main-thread handler as message 0, which builds the list. Tapping the right-hand image sends a
 * start command. The device's replies reach update(), where byte 5 chooses the step: 2 builds
 * contactSync from the checked contacts and sends the first, 1 sends the next, and 0 ends the
 * sync. Each start or acknowledgement arms a 3 second handler message 1 that reports failure if
 * the device then goes silent.
 */
package com.zalderia.health.setting.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.setting.contacts.adapter.ContactAdapter;
import com.zalderia.health.setting.contacts.animator.SlideInOutLeftItemAnimator;
import com.zalderia.health.setting.contacts.bean.MyContacts;
import com.zalderia.health.setting.contacts.utils.CommonUtil;
import com.zalderia.health.setting.contacts.utils.ContactUtils;
import com.zalderia.health.setting.contacts.view.CustomItemDecoration;
import com.zalderia.health.setting.contacts.view.SideBar;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ContactsActivity extends BaseActivity implements Observer {
    private RecyclerView mRecyclerView;
    private SideBar side_bar;
    private ContactAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    private CustomItemDecoration decoration;
    /**
     * Starts empty, so startSyncContacts and the side bar lookup see size 0 until the loaded list
     * replaces it.
     */
    private ArrayList<MyContacts> contacts=new ArrayList<>();

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare it,
     * so any result with no denial loads contacts.
     */
    private static final int PERMISS_CONTACT = 1;

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a map whose key entry parses as an int; anything else makes the cast or
        // parseInt throw. Key 1 carries a device frame under smsg.
        Map<String, Object> map = (Map<String, Object>) arg;
        int key = Integer.parseInt(map.get("key").toString());
        if (key == 1) {
            byte[] smsg = (byte[]) map.get("smsg");
            System.out.println("chong-------" + Arrays.toString(smsg));
            // Frames under 8 bytes are dropped, so bytes 0 to 5 read below always exist.
            if (smsg == null || smsg.length < 8) return;
            // Only sync replies are handled: bytes 0 and 1 match the 0x03 0x28 header that the
            // commands use, and byte 4 must be zero. Byte 5 then picks the step.
            if (smsg[0] == 0x03 && smsg[1] == 0x28 && smsg[4] == 0) {
                if (smsg[5] == 0) {//停止同步
                    // Cancelling the timeout first keeps a failure toast from following the
                    // success toast.
                    handler.removeMessages(1);
                    if (progressDialog != null&&progressDialog.isShowing()) {
                        progressDialog.dismiss();//进度条结束
                    }
                    Toast.makeText(getApplication(), getString(R.string.synchronization_completed), Toast.LENGTH_SHORT).show();//成功
                } else if (smsg[5] == 1) {//同步完一条，可以继续下一条了
                    handler.removeMessages(1);
                    // Each acknowledgement restarts the 3 second timeout before the next contact
                    // goes out.
                    handler.sendEmptyMessageDelayed(1,3000);
                    next();
                } else if (smsg[5] == 2) {//开始同步
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1,3000);
                    //进度框
                    if (progressDialog==null){
                        // Created on the first start and reused afterwards; the final false makes
                        // it non-cancelable, so it stays up until a stop reply, an empty selection
                        // or the timeout dismisses it.
                        progressDialog=ProgressDialog.show(this,getString(R.string.prompt),getString(R.string.In_sync),true,false);
                    }else{
                        progressDialog.show();
                    }
                    // The list to send is rebuilt from the checked contacts every time a sync
                    // starts, so selection changes between syncs are honoured, and is sent from
                    // its first contact even when the last sync broke off.
                    index = 0;
                    contactSync.clear();
                    for (MyContacts myContacts : contacts) {
                        if (myContacts.isChecked) {
                            contactSync.add(myContacts);
                        }
                    }
                    // With nothing checked the sync is abandoned here, and the stop command takes
                    // the device out of sync mode.
                    if (contactSync.size() == 0) {
                        stopSyncContacts();
                        handler.removeMessages(1);
                        if (progressDialog != null&&progressDialog.isShowing()) {
                            progressDialog.dismiss();//进度条结束
                        }
                        Toast.makeText(getApplication(), getString(R.string.contacts_please_select_contacts_first), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    next();
                }
            }
        }
    }

    /**
     * Position in contactSync of the next contact to send. next() increments it before sending, so
     * index - 1 is the contact in flight.
     */
    private int index = 0;

    private void next() {
        // Example with 3 contacts: calls at index 0, 1 and 2 send entries 0, 1 and 2 and leave
        // index at 3. The fourth call resets it to 0 and sends the stop command.
        if (index <= contactSync.size() - 1) {
            System.out.println("chong-----" + contactSync.get(index).name);
            index++;
            appPushContacts(contactSync.get(index - 1).phone, contactSync.get(index - 1).name);
        } else {
            index=0;
            stopSyncContacts();
        }
    }

    /**
     * Built on the thread that constructs the activity, which is the main thread. That lets both
     * the loader's message 0 and the timeout touch views safely.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {//显示联系人
                // The field is replaced before setRecyclerView, so the adapter, side bar and sync
                // all work on the loaded list.
                contacts = (ArrayList<MyContacts>) msg.obj;
                setRecyclerView();//设置列表
            } else if (msg.what == 1) {//超时无反应
                // The timeout only dismisses the dialog and reports failure; index and contactSync
                // are rebuilt at the next start reply.
                if (progressDialog != null&&progressDialog.isShowing()) {
                    progressDialog.dismiss();//进度条结束
                }
                Toast.makeText(getApplication(), getString(R.string.synchronization_failed), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });
    /**
     * Checked contacts for the current sync, refilled at each start reply.
     */
    private ArrayList<MyContacts> contactSync=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_view);
        changeTitle(getString(R.string.contacts));
        initViews();
        initListeners();
    }

    private void initViews() {
        if (NetTools.isMecare()){
            //代码实现的方式
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        }else {//设置顶部颜色
            Tools.setBarColor(this, findViewById(R.id.view));
        }

        // Registers for device frames; onDestroy removes this screen from the observer.
        SubObserver.getInstance().addObs(this);
        // May start the loader thread at once, but its result is handled on the main thread only
        // after onCreate returns. By then the views looked up below are set.
        getPermission();
        mRecyclerView = findViewById(R.id.rl_recycle_view);
        side_bar = findViewById(R.id.side_bar);
        showBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubObserver.getInstance().delObs(this);
    }

    private void setRecyclerView() {
        // init recyclerview
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        decoration = new CustomItemDecoration(this);
        mRecyclerView.addItemDecoration(decoration);
        // set recyclerview item animation
        SlideInOutLeftItemAnimator animator = new SlideInOutLeftItemAnimator(mRecyclerView);
        mRecyclerView.setItemAnimator(animator);

        // initDatas must run before setAdapter, so the list is sorted and the side bar and
        // decoration are filled when it first draws.
        mAdapter = new ContactAdapter(this,contacts);
        initDatas();
        mRecyclerView.setAdapter(mAdapter);
    }
    private void showContacts() {
        // Reads contacts off the main thread. The local list shadows the field, which only the
        // handler assigns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MyContacts> contacts= ContactUtils.getAllContacts(ContactsActivity.this);
                Message m=new Message();
                m.what=0;
                m.obj=contacts;
                handler.sendMessage(m);
            }
        }).start();
    }
    private void initListeners() {
        showRightImage(R.mipmap.contacts_sync, new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                startSyncContacts();
            }
        });
        // jump to the first contact of the selected index
        side_bar.setIndexChangeListener(new SideBar.indexChangeListener() {
            @Override
            public void indexChanged(String tag) {
                // The size check also guards layoutManager, which is set only after contacts load.
                // The first contact whose note equals the tapped tag is scrolled to the top. With
                // no match the list stays put.
                if (!TextUtils.isEmpty(tag) && contacts.size() > 0) {
                    for (int i = 0; i < contacts.size(); i++) {
                        if (tag.equals(contacts.get(i).getNote())) {
                            layoutManager.scrollToPositionWithOffset(i, 0);
                            return;
                        }
                    }
                }
            }
        });

    }
    private ProgressDialog progressDialog;

    private void startSyncContacts() {
        // Only asks the device to start; contacts go out once it replies with byte 5 equal to 2.
        // Nothing is sent before contacts load or when there are none.
        if (contacts ==null||contacts.size()==0)return;
        byte [] byteSend=new byte[51];
        byteSend[0]=0x03;
        byteSend[1]=0x28;
        // Command byte 2 means start, 1 pushes one contact and 0 stops; the remaining bytes of the
        // 51-byte frame stay zero.
        byteSend[2]=2;
        BleHandler.getInstance(getApplication()).sendMsg(Tools.makeSend(byteSend));
    }

    /**
     * 停止同步通讯录
     */
    private void stopSyncContacts() {
        byte [] byteSend=new byte[51];
        byteSend[0]=0x03;
        byteSend[1]=0x28;
        byteSend[2]=0;

        BleHandler.getInstance(getApplication()).sendMsg(Tools.makeSend(byteSend));
    }

    /**
     * Frame layout: header 0x03 0x28, command 1, the number's byte length, the name's byte length,
     * then the number bytes followed by the name bytes, with zeros after.
     */
    private void appPushContacts(String number, String name) {
        try {
            // An empty number or name is skipped without sending, and the next contact is sent in
            // its place, since the device acknowledges none for it.
            if (TextUtils.isEmpty(number) || TextUtils.isEmpty(name)) {
                next();
                return;
            }
            // Lengths are UTF-8 byte counts, not characters.
            byte[] bytesNumber = number.getBytes("utf-8");
            byte[] bytesName = name.getBytes("utf-8");
            // The limits keep the payload inside the frame: 5 header bytes plus up to 20 number
            // bytes plus up to 26 name bytes is 51. For example, a name of 9 CJK characters is 27
            // UTF-8 bytes and is skipped like an empty one.
            if (bytesNumber.length > 20 || bytesName.length > 26) {
                next();
                return;
            }

            byte [] byteSend=new byte[51];
            byteSend[0]=0x03;
            byteSend[1]=0x28;
            byteSend[2]=0x01;//命令
            // A length of at most 26 fits in a byte without turning negative.
            byteSend[3]=(byte) bytesNumber.length;
            byteSend[4]=(byte) bytesName.length;
            System.arraycopy(bytesNumber,0,byteSend,5,bytesNumber.length);
            System.arraycopy(bytesName,0,byteSend,5+bytesNumber.length,bytesName.length);
            BleHandler.getInstance(getApplication()).sendMsg(Tools.makeSend(byteSend));
        } catch (Exception e) {
            // No next() call follows an exception, so the timeout armed by the last reply reports
            // failure.
            e.printStackTrace();
        }
    }

    // init datas
    private void initDatas() {
        // sort data
        CommonUtil.sortData(contacts);
        // Sorting is done in place before the tags are taken, so the side bar, decoration and
        // adapter all see the same order.
        String tag = CommonUtil.getTags(contacts);
        // set tag
        side_bar.setIndexStr(tag);
        // set item decoration
        decoration.setDatas(contacts, tag);
        // set data
        mAdapter.addAll(contacts);
    }
    private void getPermission(){
        // Both permissions are requested together, and contacts load only when the result has no
        // denial.
        String[] PERMISSIONS_STORAGE = {
                //读取通讯录权限
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE
        };
        addPermissByPermissionList(this,PERMISSIONS_STORAGE,PERMISS_CONTACT);

    }
    /**
     * 6.0以上申请允许通讯录权限
     * @param act
     * @param permission
     * @param permissionCode
     */
    public void addPermissByPermissionList(Activity act, String[] permission, int permissionCode){
        // Below SDK 23 the permissions are granted at install, so contacts are loaded at once.
        if (Build.VERSION.SDK_INT>=23) {
            // 要申请的权限
            List<String> permissionList = new ArrayList<>();

            for (int i = 0; i < permission.length; i++) {
                // Only permissions not yet held are requested; when all are held, contacts load at
                // once.
                if (ContextCompat.checkSelfPermission(act, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission[i]);
                }
            }

            if (!permissionList.isEmpty()) {//申请的集合不为空时，表示有需要申请的权限
                ActivityCompat.requestPermissions(act, permissionList.toArray(new String[permissionList.size()]), permissionCode);
            } else {//所有的权限都已经授权过了
                showContacts();
            }
        } else {
            showContacts();
        }
    }

    /**
     * 动态权限回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //验证用户是否同意了你的权限请求
        boolean hasAllGranted=true;
        for (int grantResult : grantResults) {
            // An empty result (a cancelled request) still counts as all granted.
            if (grantResult==PackageManager.PERMISSION_DENIED){
                hasAllGranted=false;
                break;
            }
        }
        // On a denial nothing loads and the list stays empty.
        if(hasAllGranted){
            showContacts();
        }
    }
    /**
     * 缺少权限时提示去设置界面授权
     * @param context
     * @param permiss
     */
    public  void dealwithPermiss(final Activity context, String permiss){

        // The dialog appears only when the system will not show a rationale. That is the case
        // before the first request or after the user chose not to be asked again.
        if(!ActivityCompat.shouldShowRequestPermissionRationale(context, permiss)){
            new android.app.AlertDialog.Builder(this).setTitle("操作提示").setMessage("注意：当前缺少必要权限！\n请点击“设置”-“权限”-打开所需权限\n最后点击两次后退按钮，即可返回")
                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // This action string opens the system settings page for the app named
                            // by the package URI below.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(ContactsActivity.this,"取消操作",Toast.LENGTH_SHORT).show();
                }
            }).show();
        }

    }
}
