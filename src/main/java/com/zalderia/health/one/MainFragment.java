/*
 * Drives the main health dashboard: it shows today's steps, sleep, heart rate, blood pressure,
 * SpO2, respiratory rate, CVRR, HRV and temperature, reads most of them from the local database,
 * and draws an ECG trace. A pull or a SyncData event calls refresh(), which starts a 30-second
 * timeout loop on the main-thread handler and sends the band a close-real-time-step instruction.
 * An OpenRealStep event ends the sync: it reloads the cards, checks upgrade status once and queues
 * a history upload. Static flags on HealthApplication and BleHandler coordinate this with other
 * components, and connection state plus device features decide which cards are visible.
 */
package com.zalderia.health.one;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.MainActivity;
import com.zalderia.health.MyApplication;
import com.zalderia.health.R;
import com.zalderia.health.event.CloseRealStep;
import com.zalderia.health.event.ECGData;
import com.zalderia.health.event.HistoryBloodData;
import com.zalderia.health.event.HistoryHeartData;
import com.zalderia.health.event.HistorySleepData;
import com.zalderia.health.event.HistorySportData;
import com.zalderia.health.event.OpenRealStep;
import com.zalderia.health.event.RealTimeBloodData;
import com.zalderia.health.event.RealTimeSportData;
import com.zalderia.health.event.SyncData;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.model.BloodInfo;
import com.zalderia.health.model.HeartInfo;
import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.SleepMegInfo;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.service.ClientManager;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.RecoveryActivity;
import com.zalderia.health.setting.SetActivity;
import com.zalderia.health.setting.bean.UpgradeBean;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.DBUploadHelper;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.Cardiograph2View;
import com.zalderia.health.ui.CircleProgress;
import com.zalderia.health.ui.NavigationBar;
import com.zalderia.health.ui.SimpleRoundProgress;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Works only inside MainActivity, because onAttach casts the host to it and throws
 * ClassCastException for any other activity. Registrations come in pairs: EventBus is registered
 * in onCreate and unregistered in onDestroy, and the broadcast receiver is registered in
 * onActivityCreated and unregistered in onDestroyView. Almost every method returns early when
 * mActivity is null.
 */
public class MainFragment extends MainBaseFragment {

    private static final String TAG = MainFragment.class.getSimpleName();

    private TextView mbstep;
    private TextView nowsetplal;
    /**
     * Scratch buffers for the ECG card, cleared and refilled on each showCarView call: msglist
     * holds the stored record keys, blist holds every point of the first record, and blist_change
     * holds the points that are drawn.
     */
    private List<String> msglist = new ArrayList<>();
    private List<Integer> blist = new ArrayList<>();
    private List<Integer> blist_change = new ArrayList<>();
    private SimpleRoundProgress sportStroke;
    private CircleProgress mecareProgress;
    private TextView tv_sport_kcal, tv_sport_mileage, tv_sport_step;
    /**
     * Records which distance unit the mileage label is showing, so onResume can convert the label
     * text when the unit setting has changed. It is false for miles and true for kilometres.
     */
    private boolean isKm;

    private RelativeLayout conview;
    private LinearLayout ecg_layout;
    private TextView tv_hrv;
    private LinearLayout hrv_view, cvrr_view;

    private RelativeLayout select_relativelayout, select_relativelayout_1, select_relativelayout_2, select_relativelayout_3, select_relativelayout_4;

    private TextView tv_heart_max, tv_heart_min, tv_heart_latest;
    private ImageView img_select;
    private TextView tv_hrv_latest, tv_hrv_max, tv_hrv_min;
    private TextView tv_cvrr_latest, tv_cvrr_max, tv_cvrr_min;
    private TextView tv_oxygen_latest, tv_oxygen_max, tv_oxygen_min;
    private TextView tv_temp_latest, tv_temp_max, tv_temp_min;
    private TextView tv_temp_latest_unit, tv_temp_max_unit, tv_temp_min_unit;
    private TextView tv_recently_blood, tv_max_blood, tv_min_blood;
    private LinearLayout respiratory_rate_view;
    private TextView tv_recently_respiratory_rate, tv_max_respiratory, tv_min_respiratory;
    private TextView tv_pm;

    private RelativeLayout car_relativelayout;
    private ImageView mainfragment_bt_state;
    private LinearLayout temp_view, blood_oxygen_view;

    private LinearLayout heartview, sleepview, bloodview, devView;

    private TextView tv_target_hour, tv_sleep_hour, tv_sleep_minute, tv_begin_sleep_time, tv_end_sleep_time, tv_deep_sleep_hour, tv_deep_sleep_min, tv_light_sleep_hour, tv_light_sleep_min;

    private View view;

    /**
     * Used as the handler message code for live step updates. refresh and realDataRunnable also
     * pass it as the second argument of pushRealDataQueue.
     */
    private static final int REALSPORT = 1;

    /**
     * Runs history uploads on one background thread, so submitted uploads run one after another in
     * submission order and never on the UI thread. onDestroy shuts it down, and any later
     * submission is rejected.
     */
    private ExecutorService uploadThread = Executors.newSingleThreadExecutor();


    /**
     * Last live step, distance and calorie values. goSportSec passes them to the detail screen,
     * and getValue re-renders them through refNowStep.
     */
    public int nowStep;
    public int nowdesm;
    public int nowkcal;
    /**
     * Handler message code for a delayed reconnect, sent when the band is connected but its
     * features have not been read within six seconds.
     */
    private static final int ISNOREAD = 101;
    private MainActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored once here and read by almost every method. Calls made before attach see null and
        // return early.
        mActivity = (MainActivity) activity;
    }

    /**
     * Fires on the "intent.checked.info" broadcast. It marks the device features as read and
     * re-runs showView, so the feature cards can switch from their defaults to what the device
     * reports.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BleHandler.isRead = true;
            showView();
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.checked.info");
        if (mActivity != null) {
            // Registered on the activity, not the fragment, so it must be unregistered in
            // onDestroyView on that same activity.
            mActivity.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mActivity != null && broadcastReceiver != null)
            mActivity.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any event is posted to reach this fragment. With EventBus's default
        // thread mode, handlers run on the posting thread, which is why the UI work below goes
        // through runOnUiThread or the main-looper handler.
        EventBus.getDefault().register(this);
        // A unit value of 1 means miles, so isKm starts false. Any other value, or a missing
        // activity, starts it true.
        if (mActivity != null && Tools.readUnit(1, mActivity) == 1) {
            isKm = false;
        } else {
            isKm = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Picks between the two dashboard layouts. Views that exist in only one layout, such as
        // mecareProgress or the deep and light sleep labels, come back null from findViewById in
        // the other, so later code null-checks them.
        if (NetTools.isMecare()) {
            view = inflater.inflate(R.layout.fragment_one_bak_mecare, container, false);
            ((NavigationBar) view.findViewById(R.id.navigationbar)).setTitle(getString(R.string.data_panel));
        } else {
            view = inflater.inflate(R.layout.fragment_one_bak, container, false);
            ((NavigationBar) view.findViewById(R.id.navigationbar)).setTitle(mActivity.getString(R.string.today));
        }

        // The order matters: init binds the views that initData and setListener use, and showType
        // then fills the cards from the database.
        init(view);
        initData();
        setListener();
        showType(1);
        return view;
    }

    /**
     * Binds every widget once per created view. A view missing from the inflated layout stays
     * null, and it fails later only where the code uses it without a null check.
     */
    private void init(View view) {
        mbstep = view.findViewById(R.id.mbstep);
        nowsetplal = view.findViewById(R.id.nowsetplal);
        sportStroke = view.findViewById(R.id.srp_stroke);
        mecareProgress = view.findViewById(R.id.mecare_progress);
        tv_sport_kcal = view.findViewById(R.id.tv_sport_kcal);
        tv_sport_mileage = view.findViewById(R.id.tv_sport_mileage);
        tv_sport_step = view.findViewById(R.id.tv_sport_step);
        conview = view.findViewById(R.id.conview);
        ecg_layout = view.findViewById(R.id.ecg_layout);
        tv_hrv = view.findViewById(R.id.tv_hrv);
        hrv_view = view.findViewById(R.id.hrv_view);
        cvrr_view = view.findViewById(R.id.cvrr_view);
        select_relativelayout = view.findViewById(R.id.select_relativelayout);

        select_relativelayout_1 = view.findViewById(R.id.select_1);
        select_relativelayout_2 = view.findViewById(R.id.select_2);
        select_relativelayout_3 = view.findViewById(R.id.select_3);
        select_relativelayout_4 = view.findViewById(R.id.select_4);
        tv_heart_max = view.findViewById(R.id.tv_heart_max);
        tv_heart_min = view.findViewById(R.id.tv_heart_min);
        tv_heart_latest = view.findViewById(R.id.tv_heart_latest);
        img_select = view.findViewById(R.id.img_select);
        tv_hrv_latest = view.findViewById(R.id.tv_hrv_latest);

        tv_hrv_max = view.findViewById(R.id.tv_hrv_max);
        tv_hrv_min = view.findViewById(R.id.tv_hrv_min);
        tv_cvrr_latest = view.findViewById(R.id.tv_cvrr_latest);
        tv_cvrr_max = view.findViewById(R.id.tv_cvrr_max);
        tv_cvrr_min = view.findViewById(R.id.tv_cvrr_min);
        tv_oxygen_latest = view.findViewById(R.id.tv_oxygen_latest);
        tv_oxygen_max = view.findViewById(R.id.tv_oxygen_max);
        tv_oxygen_min = view.findViewById(R.id.tv_oxygen_min);
        tv_temp_latest = view.findViewById(R.id.tv_temp_latest);
        tv_temp_max = view.findViewById(R.id.tv_temp_max);
        tv_temp_min = view.findViewById(R.id.tv_temp_min);
        tv_temp_latest_unit = view.findViewById(R.id.tv_temp_latest_unit);
        tv_temp_max_unit = view.findViewById(R.id.tv_temp_max_unit);
        tv_temp_min_unit = view.findViewById(R.id.tv_temp_min_unit);
        tv_recently_blood = view.findViewById(R.id.tv_recently_blood);
        tv_max_blood = view.findViewById(R.id.tv_max_blood_data);
        tv_min_blood = view.findViewById(R.id.tv_min_blood_data);
        respiratory_rate_view = view.findViewById(R.id.respiratory_rate_view);
        tv_recently_respiratory_rate = view.findViewById(R.id.tv_recently_respiratory_rate);
        tv_max_respiratory = view.findViewById(R.id.tv_max_respiratory);
        tv_min_respiratory = view.findViewById(R.id.tv_min_respiratory);
        tv_pm = view.findViewById(R.id.tv_pm);

        car_relativelayout = view.findViewById(R.id.car_relativelayout);
        heartview = view.findViewById(R.id.heartview);
        sleepview = view.findViewById(R.id.sleepview);
        bloodview = view.findViewById(R.id.bloodview);
        devView = view.findViewById(R.id.devView);

        mainfragment_bt_state = view.findViewById(R.id.mainfragment_bt_state);
        temp_view = view.findViewById(R.id.temp_view);
        blood_oxygen_view = view.findViewById(R.id.blood_oxygen_view);

        tv_target_hour = view.findViewById(R.id.tv_target_hour);
        tv_sleep_hour = view.findViewById(R.id.tv_sleep_hour);
        tv_sleep_minute = view.findViewById(R.id.tv_sleep_minute);
        tv_begin_sleep_time = view.findViewById(R.id.tv_begin_sleep_time);
        tv_end_sleep_time = view.findViewById(R.id.tv_end_sleep_time);
        tv_deep_sleep_hour = view.findViewById(R.id.tv_deep_sleep_hour);
        tv_deep_sleep_min = view.findViewById(R.id.tv_deep_sleep_min);
        tv_light_sleep_hour = view.findViewById(R.id.tv_light_sleep_hour);
        tv_light_sleep_min = view.findViewById(R.id.tv_light_sleep_min);
    }

    /**
     * Sets the initial step count, the step target text and the ECG card, and pads the sleep
     * target to two digits (8 becomes "08"). It also starts the breathing animation and configures
     * the pull-to-refresh control.
     */
    private void initData() {
        if (mActivity == null) return;
        nowsetplal.setText("0");
        mbstep.setText(mActivity.getString(R.string.target) + ":" + Tools.readStep(mActivity));
        showCarView();
        if (Tools.readSleep(mActivity) < 10) {
            tv_target_hour.setText("0" + Tools.readSleep(mActivity));
        } else {
            tv_target_hour.setText("" + Tools.readSleep(mActivity));
        }

        // The drawable must be set first so that getDrawable returns the AnimationDrawable, which
        // is then cast and started.
        ImageView img_breath = view.findViewById(R.id.img_breathe);
        img_breath.setImageResource(R.drawable.breathe_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) img_breath.getDrawable();
        animationDrawable.start();

        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        // These ClassicsHeader and ClassicsFooter strings are static fields, so the localized
        // texts apply to every refresh header and footer in the process, not just this one.
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.Pull_down_can_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.Refreshing);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.Release_immediate_update);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.Refresh_completed);
        ClassicsHeader.REFRESH_HEADER_LASTTIME = getString(R.string.Last_updated);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading_more);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.load_more_end);
        // Only pull-down refresh is used; load-more is switched off.
        smartRefreshLayout.setEnableLoadmore(false);
    }

    private SmartRefreshLayout smartRefreshLayout;

    /**
     * One OnClickListenerImpl per view. Each instance dispatches on the clicked view's id, so the
     * instances are interchangeable. The Bluetooth icon exists only in some layouts, hence the
     * null check.
     */
    private void setListener() {
        conview.setOnClickListener(new OnClickListenerImpl());
        ecg_layout.setOnClickListener(new OnClickListenerImpl());
        hrv_view.setOnClickListener(new OnClickListenerImpl());
        cvrr_view.setOnClickListener(new OnClickListenerImpl());
        respiratory_rate_view.setOnClickListener(new OnClickListenerImpl());
        heartview.setOnClickListener(new OnClickListenerImpl());
        sleepview.setOnClickListener(new OnClickListenerImpl());
        bloodview.setOnClickListener(new OnClickListenerImpl());
        devView.setOnClickListener(new OnClickListenerImpl());
        if (mainfragment_bt_state != null)
            mainfragment_bt_state.setOnClickListener(new OnClickListenerImpl());

        blood_oxygen_view.setOnClickListener(new OnClickListenerImpl());
        temp_view.setOnClickListener(new OnClickListenerImpl());

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListenerImpl());
    }

    /**
     * Starts a sync. With no connection or no known device, it shows an alert, stops the spinner
     * and hides the loading dialog. Otherwise it shows the dialog and arms the timeout. While the
     * first SyncData after init is still pending it goes no further; else it marks the sync
     * running and asks the band to stop real-time steps, with a retry after 1.5 s.
     */
    private void refresh() {
        if (mActivity == null || mActivity.isFinishing()) return;
        if (!BleHandler.iscon || BleHandler.getInstance(mActivity).myDevice == null) {
            Tools.showAlert3(mActivity, mActivity.getString(R.string.please_connect_the_device));
            smartRefreshLayout.finishRefresh();
            if (!mActivity.isFinishing() && mActivity.mLoading != null && mActivity.mLoading.isShowing()) {
                mActivity.mLoading.dismiss();
            }
            return;
        } else {//当前已连接
            if (!mActivity.isFinishing() && mActivity.mLoading != null && !mActivity.mLoading.isShowing())
                mActivity.mLoading.show();
        }

        // Has to come before the postDelayed below, because loadTimeOut clears every pending
        // callback and message on the handler and would otherwise cancel realDataRunnable.
        loadTimeOut();
        if (HealthApplication.isInit) return;
        HealthApplication.isSyncing = true;
        // The REALSPORT tag travels with the instruction into the service queue. The retry below
        // is cancelled by the CloseRealStep event.
        MyBleService.getInstance().pushRealDataQueue(InstructTools.closeRealTimeStep(), REALSPORT);
        handler.postDelayed(realDataRunnable, 1500);
    }

    /**
     * Retry for the close-real-time-step instruction. If no CloseRealStep event cancels it within
     * 1.5 s, it clears the client's queued requests for the device, refreshes its cache and pushes
     * the instruction again. It does nothing when the device or its address is unknown.
     */
    Runnable realDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (mActivity == null) return;
            Log.d("sisi", "我超时了");
            if (BleHandler.getInstance(mActivity).myDevice == null || BleHandler.getInstance(mActivity).myDevice.getAddress() == null) {
                return;
            }
            ClientManager.getClient().clearRequest(BleHandler.getInstance(mActivity).myDevice.getAddress(), 0);
            ClientManager.getClient().refreshCache(BleHandler.getInstance(mActivity).myDevice.getAddress());

            MyBleService.getInstance().pushRealDataQueue(InstructTools.closeRealTimeStep(), REALSPORT);
        }
    };

    /**
     * Rebuilds the ECG card from the first stored heart-rate record and sets the HRV label from
     * the hrv table rows with the same key. The label is overwritten on each row, so the last row
     * returned is the one shown. With no stored records the card keeps whatever it was showing.
     */
    private void showCarView() {
        msglist.clear();
        blist.clear();
        blist_change.clear();

        if (Tools.readHrList(mActivity) != null && Tools.readHrList(mActivity).size() > 0) {
            msglist.addAll(Tools.readHrList(mActivity));
            String stim = msglist.get(0);
            blist.addAll(Tools.readHrListMsg(stim, mActivity));
            //超过280个点时丢弃前280个点
            if (blist.size() > 280) {
                // Only points from index 280 onward are drawn. For example, a 300-point record
                // draws its last 20 points, and a record of 280 or fewer is drawn whole.
                for (int i = 280; i < blist.size(); i++) {
                    blist_change.add(blist.get(i));
                }
            } else {
                blist_change.addAll(blist);
            }
            Cardiograph2View cardiographview = new Cardiograph2View(mActivity);
            cardiographview.setDatas(blist_change, true);
            float density = getResources().getDisplayMetrics().density;
            // The view is one density-independent pixel wide per point. For 500 points on a
            // density-2.0 screen that is 1000 px, so long traces extend beyond the card.
            int width = (int) (cardiographview.getDatas().size() * density);
            RelativeLayout.LayoutParams relativeparams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            car_relativelayout.removeAllViews();
            car_relativelayout.addView(cardiographview, relativeparams);
            cardiographview.make(width);
            cardiographview.invalidate();
            // Uses the same record key as the trace, so the HRV text matches the drawn record.
            Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from hrv where stimeFormat=? order by stimeFormat asc", new String[]{stim});
            while (cursor.moveToNext()) {
                String hrv = cursor.getString(cursor.getColumnIndex("hrv"));
                tv_hrv.setText("HRV:" + hrv);
            }
            cursor.close();
        }
    }

    private boolean isok;
    /**
     * Stays true until an upgrade status query settles it, so the upgrade check runs after each
     * finished sync until then.
     */
    private boolean isFirstSync = true;

    @Subscribe
    public void onRefreshData(SyncData obj) {
        //同步数据
        if (mActivity == null) return;
        // The first SyncData after init clears isInit and starts a refresh, calling refresh()
        // directly if the pull-to-refresh is already spinning. Later events while a refresh runs
        // only show a "syncing" alert.
        if (BleHandler.iscon && HealthApplication.isInit) {
            HealthApplication.isInit = false;
            if (smartRefreshLayout.isRefreshing()) {//是否正在刷新？
                refresh();
            } else {
                smartRefreshLayout.autoRefresh();
            }
        } else if (BleHandler.iscon && !smartRefreshLayout.isRefreshing()) {
            // Connected and not refreshing: autoRefresh animates the header and fires
            // OnRefreshListenerImpl, which calls refresh().
            smartRefreshLayout.autoRefresh();
        } else if (BleHandler.iscon && smartRefreshLayout.isRefreshing()) {
            Tools.showAlert3(mActivity, mActivity.getString(R.string.syncing));
        } else {
            // Not connected: an alert replaces the sync, and any spinner is stopped.
            Tools.showAlert3(mActivity, mActivity.getString(R.string.please_connect_the_device));
            smartRefreshLayout.finishRefresh();
        }
    }

    /**
     * Marks a successful sync. It tells the user, reloads every card, clears the sync flags, hides
     * the dialog and the spinner, runs the one-time upgrade status check, asks the activity to
     * check the device name and queues a history upload.
     */
    @Subscribe
    public void onOpenRealStep(OpenRealStep msg) {
        if (mActivity == null) return;
        Log.e(TAG, "onOpenRealStep 打开实时步数开关");
        Tools.showAlert3(mActivity, mActivity.getString(R.string.synchronization_completed));
        // Stores 10 under "isUpLoadUpgrade" in shared preferences for other components to read.
        SPUtils.put(mActivity, "isUpLoadUpgrade", 10);
        showType(1);
        if (!mActivity.isFinishing() && mActivity.mLoading != null)
            mActivity.mLoading.dismiss();
        smartRefreshLayout.finishRefresh();
        HealthApplication.isSend = false;
        HealthApplication.isSyncing = false;
        if (isFirstSync)
            upgradeDownload(mActivity);
        mActivity.checkUpDeviceName();
        uploadHistoryData();
    }

    /**
     * Subscribed with an empty body, as are the four handlers below it, so these events change
     * nothing on this screen; the cards show database values loaded by showType.
     */
    @Subscribe
    public void onHistoryHeart(HistoryHeartData msg) {
    }

    @Subscribe
    public void onHistorySleep(HistorySleepData msg) {
    }

    @Subscribe
    public void onHistoryBlood(HistoryBloodData msg) {
    }

    @Subscribe
    public void onHistorySportData(HistorySportData msg) {
    }

    @Subscribe
    public void onRealTimeBloodData(RealTimeBloodData msg) {
    }

    /**
     * Arrives on the poster's thread. The cards are reloaded on the UI thread, and the live
     * numbers go to the main-looper handler as a REALSPORT message that carries the event.
     */
    @Subscribe
    public void onRealTimeSportData(RealTimeSportData obj) {
        if (mActivity == null) return;
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showType(1);
                }
            });
        }

        Message msg = new Message();
        msg.what = REALSPORT;
        msg.obj = obj;
        handler.sendMessage(msg);

    }

    /**
     * The band answered the close-real-time-step instruction, so the 1.5-second retry is no longer
     * needed.
     */
    @Subscribe
    public void onCloseRealStep(CloseRealStep obj) {
        handler.removeCallbacks(realDataRunnable);
    }

    /**
     * An ECGData event redraws the ECG card from storage, not from the event payload.
     */
    @Subscribe
    public void onECGData(ECGData obj) {
        showCarView();
    }

    /**
     * Message code the timeout loop sends when a sync is still running after about 30 ticks.
     */
    final int SYNC_FAILED = 11;
    /**
     * Timeout loop on the main handler. Each run adds one to timeOut and schedules itself again
     * after one second while isSyncing holds. When a run finds timeOut at 30 or more and the sync
     * still running, it sends SYNC_FAILED instead, about 30 seconds after loadTimeOut. If
     * isSyncing is false when a tick runs, the loop stops without reporting anything.
     */
    Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            if (timeOut >= 30) {
                if (HealthApplication.isSyncing) {
                    handler.sendEmptyMessage(SYNC_FAILED);
                }
            } else {
                timeOut++;
                if (HealthApplication.isSyncing) {
                    handler.postDelayed(this, 1000);//1s执行一次
                }
            }
        }
    };

    /**
     * Restarts the 30-second window. The removeCallbacksAndMessages call also drops any pending
     * REALSPORT message, reconnect request or retry runnable, so callers post those only after
     * calling this.
     */
    public void loadTimeOut() {
        timeOut = 0;
        isok = false;
        handler.removeCallbacksAndMessages(null);
        handler.post(syncRunnable);
    }

    /**
     * Ends a sync started elsewhere. It stops the spinner and the dialog, cancels the timeout loop
     * and clears isSyncing. Setting timeOut to 6 keeps a stray tick below the failure threshold.
     */
    @Override
    public void finishLoad() {
        isok = true;
        timeOut = 6;
        smartRefreshLayout.finishRefresh();
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.mLoading.dismiss();
        }
        handler.removeCallbacks(syncRunnable);
        HealthApplication.isSyncing = false;
    }


    /**
     * Every message and every posted Runnable goes through dispatchMessage. The super call runs
     * the Runnable (syncRunnable, realDataRunnable), and because a posted Runnable's message has
     * what 0, it matches none of the branches below.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (mActivity == null) return;
            // Timeout path. It clears isSyncing, isSend and isInit, so the next SyncData starts a
            // fresh refresh. It tells the user, reloads the cards and turns real-time steps back
            // on with tag 0.
            if (msg.what == SYNC_FAILED) {
                smartRefreshLayout.finishRefresh();
                HealthApplication.isSyncing = false;
                HealthApplication.isSend = false;
                HealthApplication.isInit = false;
                if (mActivity != null && !mActivity.isFinishing()) {
                    Tools.showAlert3(mActivity, mActivity.getString(R.string.synchronization_failed));
                    showType(1);
                    if (mActivity.mLoading != null && mActivity.mLoading.isShowing())
                        mActivity.mLoading.dismiss();
                }
                MyBleService.getInstance().pushRealDataQueue(InstructTools.openRealTimeStep(), 0);
            } else if (msg.what == REALSPORT) {//是否是 REALSPORT
                if (msg.obj != null) {
                    RealTimeSportData obj = (RealTimeSportData) msg.obj;
                    // step keeps the raw count for the progress ring. The public fields keep the
                    // same values for goSportSec and getValue.
                    step = obj.getSteps();
                    nowStep = obj.getSteps();
                    nowkcal = obj.getCalorie();
                    nowdesm = obj.getDistance();
                    nowsetplal.setText(obj.getSteps() + "");
                    tv_sport_kcal.setText(obj.getCalorie() + mActivity.getString(R.string.kcal));
                    if (Tools.readUnit(1, mActivity) == 1) {
                        // The distance is taken as metres. For example, 8000 shows as "4.971" plus
                        // the mile string (8000 / 1609.344 = 4.97096), or as "8.000" plus the km
                        // string. String.format uses the default locale, so the decimal separator
                        // may be a comma.
                        String mile = String.format("%.3f", (float) obj.getDistance() / 1609.344f);
                        tv_sport_mileage.setText(mile + mActivity.getString(R.string.mile));
                    } else {
                        String km = String.format("%.3f", (float) obj.getDistance() / 1000);
                        tv_sport_mileage.setText(km + mActivity.getString(R.string.km));
                    }
                    if (NetTools.isMecare()) {
                        tv_sport_step.setText(obj.getSteps() + mActivity.getString(R.string.step));
                    }

                    // Stride length is estimated from height: 0.415 % of height for sex 0,
                    // otherwise 0.413 %. The running stride below is 1.5 times the walking stride.
                    int sex = Tools.readSex(mActivity);
                    int cm = Tools.readCm(mActivity);

                    double leg1 = 0;
                    if (sex == 0) {
                        leg1 = cm * 0.00415;
                    } else {
                        leg1 = cm * 0.00413;
                    }

                    //计算跑步的腿长
                    double leg2 = 0;
                    if (sex == 0) {
                        leg2 = 0.00415 * cm * 1.5;
                    } else {
                        leg2 = 0.00413 * cm * 1.5;
                    }

                    //总路程是跑步里程和走路里程的和
                    double distance = obj.getDistance();
                    // Splits the steps into running and walking so that steps times their stride
                    // add up to the distance. Example: sex 0, 170 cm, 10000 steps, 8000 m. The
                    // walking stride is 0.7055, the running stride 1.05825, and runTotal = (8000 -
                    // 7055) / 0.35275 ≈ 2679. The minutes are 2679 / 140 ≈ 19.1 and 7321 / 100 ≈
                    // 73.2, giving 92.
                    double runTotal = (distance - obj.getSteps() * leg1) / (leg2 - leg1);
                    double runMinutes = runTotal / 140;
                    double walkMinutes = (obj.getSteps() - runTotal) / 100;
                    // With a height of 0 the divisor above is 0, the sum becomes NaN, and the int
                    // cast turns it into 0 minutes. If the distance is below steps times the
                    // walking stride, runTotal is negative.
                    int totalExerciseMinutes = (int) (runMinutes + walkMinutes);

                    // Outside the Mecare layout this label shows exercise minutes; inside it, it
                    // shows the step count set above.
                    if (!NetTools.isMecare()) tv_sport_step.setText(totalExerciseMinutes + mActivity.getString(R.string.minz));

                    // The ratio to the step target is capped at 1. Any non-zero progress below 1 %
                    // is rounded up to 1 so the ring visibly moves: 45 of 10000 steps gives 0.45
                    // and shows 1. A target of 0 caps at 1 when there are steps; with zero steps
                    // it yields NaN, which becomes 0.
                    float stepsP = obj.getSteps() * 1.0f / Tools.readStep(mActivity);
                    if (stepsP > 1) {
                        stepsP = 1.0f;
                    }
                    float p = (stepsP * 100);

                    if ((p < 1) && (p != 0)) {
                        progress = 1;
                    } else {
                        progress = (int) (p);
                    }
                    if (sportStroke != null) sportStroke.setProgress(progress);
                    if (mecareProgress != null) {
                        mecareProgress.setTargetStep(Tools.readStep(mActivity));
                        // Only the Mecare ring is capped at the target. This also lowers the step
                        // field itself, which getValue reuses.
                        if (step >= Tools.readStep(mActivity)) {
                            step = Tools.readStep(mActivity);
                        }
                        mecareProgress.setValue(step);
                    }

                    // A live update counts as proof that the band is responding, so the dialog and
                    // the spinner are closed here too.
                    if (mActivity.mLoading != null)
                        mActivity.mLoading.dismiss();
                    smartRefreshLayout.finishRefresh();
                }
            } else if (msg.what == ISNOREAD) {
                // Sent by showView six seconds after a connection whose features were never read.
                BleHandler.getInstance(mActivity).reconnectionBle();
            }
        }
    };

    /**
     * Opens the sport detail screen and passes the last live step, distance and calorie values as
     * extras.
     */
    public void goSportSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, SportSecActivity.class);
        intent.putExtra("nowStep", nowStep);
        intent.putExtra("nowdesm", nowdesm);
        intent.putExtra("nowkcal", nowkcal);
        startActivity(intent);
    }

    public void goSleepSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, SleepSecActivity.class);
        startActivity(intent);
    }

    public void goHeartSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, HeartSecActivity.class);
        startActivity(intent);
    }

    public void goBloodSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, BloodSecActivity.class);
        startActivity(intent);
    }

    public void goOxygenSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, OxygenSecActivity.class);
        startActivity(intent);
    }

    public void goRespiratoryRateSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, RespiratoryRateSecActivity.class);
        startActivity(intent);
    }


    /**
     * Updates the dashboard for the connection state. It always re-runs showView first. When
     * connected, it hides the "connect a device" card. If auto-upgrade is on and the connected
     * device's name contains "dfu" in any case, it opens RecoveryActivity while no upgrade is
     * running, provided a firmware file exists at Tools.getFilePath.
     */
    @Override
    public void showConnection(boolean isCon) {
        if (mActivity == null) return;
        System.out.println("chong------mac===" + Tools.readBleAddress(mActivity) + "--" + isCon);
        showView();
        if (isCon) {// 已连接
            devView.setVisibility(View.GONE);
            if (mainfragment_bt_state != null)
                mainfragment_bt_state.setImageResource(R.mipmap.icon_bt_connect);
            BluetoothDevice device = BleHandler.getInstance(mActivity).myDevice;
            if (MyBleService.is_auto_upgrade && device != null && device.getName() != null && device.getName().toLowerCase().contains("dfu") && !HealthApplication.isUpgradeing) {
                String path = Tools.getFilePath(mActivity);
                System.out.println("chong---------path==" + path);
                if (path == null) return;
                File file = new File(path);
                // new File never returns null, so only the exists check can stop the flow here.
                if (file == null || !file.exists()) return;
                Intent intent = new Intent(mActivity, RecoveryActivity.class);
                mActivity.startActivity(intent);
            }
        } else {// 未连接
            // Clearing isRead means that after a reconnect the cards stay on their defaults until
            // the features are read again. refreshWeather is set for other components to pick up.
            BleHandler.isRead = false;
            HealthApplication.refreshWeather = true;
            devView.setVisibility(View.VISIBLE);
            if (mainfragment_bt_state != null)
                mainfragment_bt_state.setImageResource(R.mipmap.icon_bt_disconnect);
            if (!mActivity.isFinishing() && mActivity.mLoading != null)
                mActivity.mLoading.dismiss();
        }
    }

    /**
     * Three cases. Connected with features read: each card follows the ProductUtil feature flag,
     * and a reconnect is forced when no feature at all is reported. Connected but not read: a
     * reconnect is scheduled in six seconds unless the "intent.checked.info" broadcast arrives
     * first. Disconnected: fixed defaults apply.
     */
    private void showView() {
        if (BleHandler.iscon && BleHandler.isRead) {
            // Cancels any reconnect scheduled while the features were still unread, because they
            // have now arrived.
            handler.removeMessages(ISNOREAD);
            if (mActivity == null) return;
            ///判断特征值
            if (!(ProductUtil.isShowECG(mActivity) || ProductUtil.isShowBlood(mActivity)
                    || ProductUtil.isShowHeartRate(mActivity) || ProductUtil.isShowSleep(mActivity)
                    || ProductUtil.isShowHRV(mActivity) || ProductUtil.isShowCVRR(mActivity)
                    || ProductUtil.isShowBloodOxygen(mActivity) || ProductUtil.isShowRespiratoryRate(mActivity)
                    || ProductUtil.isShowTemp(mActivity))) {
                System.out.println("chong--==-----------chonglian");
                BleHandler.getInstance(mActivity).reconnectionBle();
            }
            if (ProductUtil.isShowECG(mActivity)) {
                ecg_layout.setVisibility(View.VISIBLE);

            } else {
                ecg_layout.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowBlood(mActivity)) {//血压
                bloodview.setVisibility(View.VISIBLE);
            } else {
                bloodview.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowHeartRate(mActivity)) {//心率
                heartview.setVisibility(View.VISIBLE);
            } else {
                heartview.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowSleep(mActivity)) {//睡眠
                sleepview.setVisibility(View.VISIBLE);
            } else {
                sleepview.setVisibility(View.GONE);
            }
            // HRV is shown only for devices whose name is not exactly "X1".
            if (ProductUtil.isShowHRV(mActivity) && !"X1".equals(ProductUtil.getDeviceName(mActivity))) {
                //X1设备去掉HRV
                hrv_view.setVisibility(View.VISIBLE);
            } else {
                hrv_view.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowCVRR(mActivity)) {
                cvrr_view.setVisibility(View.VISIBLE);
            } else {
                cvrr_view.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowBloodOxygen(mActivity)) {
                blood_oxygen_view.setVisibility(View.VISIBLE);
            } else {
                blood_oxygen_view.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowRespiratoryRate(mActivity)) {
                respiratory_rate_view.setVisibility(View.VISIBLE);
            } else {
                respiratory_rate_view.setVisibility(View.GONE);
            }
            if (ProductUtil.isShowTemp(mActivity)) {
                temp_view.setVisibility(View.VISIBLE);
            } else {
                temp_view.setVisibility(View.GONE);
            }
        } else if (BleHandler.iscon) {
            System.out.println("chong---------iscon==" + BleHandler.iscon);
            // Removing first keeps at most one pending reconnect, so repeated calls restart the
            // six-second window instead of stacking reconnects.
            handler.removeMessages(ISNOREAD);
            handler.sendEmptyMessageDelayed(ISNOREAD, 6000);
        } else {
            // The default set while disconnected: ECG, blood pressure, heart rate and sleep are
            // shown, and the other cards are hidden.
            ecg_layout.setVisibility(View.VISIBLE);
            bloodview.setVisibility(View.VISIBLE);
            heartview.setVisibility(View.VISIBLE);
            sleepview.setVisibility(View.VISIBLE);
            //运动、睡眠、血压、心率默认显示
            cvrr_view.setVisibility(View.GONE);
            hrv_view.setVisibility(View.GONE);
            blood_oxygen_view.setVisibility(View.GONE);
            respiratory_rate_view.setVisibility(View.GONE);
            temp_view.setVisibility(View.GONE);
            if ("Mecare".equals("wearhealth")) {
                ecg_layout.setVisibility(View.GONE);
                bloodview.setVisibility(View.GONE);
                heartview.setVisibility(View.GONE);
                temp_view.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Last computed ring percentage, from 0 to 100, shared by the handler and getValue.
     */
    int progress;


    /**
     * The type argument is ignored: every call reloads all eight database-backed cards for today.
     */
    @Override
    public void showType(int type) {
        loadSleep();
        loadHeartRate();
        loadBloodPressure();
        loadBloodOxygen();
        loadRespiratoryRate();
        loadCVRR();
        loadHRV();
        loadTemperature();
    }

    /**
     * Runs only when the user is logged in. The upload starts when none is running or the last one
     * has finished, based on DBUploadHelper's static flags, and runs on uploadThread.
     */
    private void uploadHistoryData() {
        if (Tools.readLogin(MyApplication.getInstance())) {// 登录成功
            System.out.println("chong-------upload--" + !DBUploadHelper.isUploading + "--" + DBUploadHelper.isUploadingOver);
            if (DBUploadHelper.isUploadingOver || !DBUploadHelper.isUploading) {
                DBUploadHelper.getInstance(mActivity);
                uploadThread.execute(DBUploadHelper.getInstance(mActivity)::uploadLocalSportData);
            }
        }
    }

    /**
     * 切换tab
     */
    public void changeTab(int id) {//根据id切换
        // Tab containers are tagged "1000", "2000" and "3000". Inside each one, the title is
        // tagged t*1000+1 and the underline t*1000+2; the int sum is taken before the string
        // concatenation, so tab 2 uses "2001" and "2002". The selected tab gets the accent colour
        // and a visible underline, and the others black text and a hidden underline. The views
        // must exist, or the lookups return null.
        for (int t = 1; t <= 3; t++) {
            LinearLayout linearLayout = view.findViewWithTag(t * 1000 + "");
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns the tag back into a tab number, "3000" becoming 3. The click goes to
                    // showType, which reloads every card, not to changeTab.
                    int id = Integer.parseInt(v.getTag().toString()) / 1000;
                    showType(id);
                }
            });
            TextView tvTitle = linearLayout.findViewWithTag(t * 1000 + 1 + "");
            RelativeLayout lineView = linearLayout.findViewWithTag(t * 1000 + 2 + "");

            if (t == id) {
                tvTitle.setTextColor(Color.parseColor("#647cfd"));
                lineView.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setTextColor(Color.parseColor("#000000"));
                lineView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Sums last night's sleep from the rows stored under today's and yesterday's date strings. It
     * keeps only segments that fit the night window and do not overlap, then shows total, deep and
     * light time, first start, last end, and AM or PM. Durations are treated as seconds by
     * parseHour and parseMinute.
     */
    public void loadSleep() {
        if (mActivity == null) return;
        int totalTime = 0;
        int deepTime = 0, lightTime = 0;

        List<SleepInfo> list = new ArrayList<>();
        List<SleepInfo> lastlist = new ArrayList<>();
        List<SleepInfo> new_list = new ArrayList<>();

        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String sTime = formatter.format(date);
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from sleep where timeFormet=? order by endTime asc", new String[]{sTime});
        while (cursor.moveToNext()) {
            SleepInfo sleepInfo = new SleepInfo();
            sleepInfo.setCursor(cursor);
            int begin = Integer.parseInt(sleepInfo.beginFormet.split(":")[0]);
            int end = Integer.parseInt(sleepInfo.endFormet.split(":")[0]);
            // Drops daytime segments: those starting at hour 9 through 19, or ending at hour 13
            // through 19. Hours come from the text before the first colon of the formatted times.
            if ((begin < 20 && begin > 8) || (end < 20 && end > 12)) continue;
            list.add(sleepInfo);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Yesterday is taken as exactly 24 hours earlier, formatted with the same pattern.
        long yesterdayTimeMillis = System.currentTimeMillis() - 3600 * 1000 * 24;
        Date lastdate = new Date(yesterdayTimeMillis);
        String lastTime = formatter.format(lastdate);
        Cursor lastcursor = DBHelper.getInstance(mActivity).rawQuery("select * from sleep where timeFormet=? order by endTime asc", new String[]{lastTime});
        while (lastcursor.moveToNext()) {
            SleepInfo sleepInfo = new SleepInfo();
            sleepInfo.setCursor(lastcursor);
            int begin = Integer.parseInt(sleepInfo.beginFormet.split(":")[0]);
            int end = Integer.parseInt(sleepInfo.endFormet.split(":")[0]);
            if ((begin < 20 && begin > 8) || (end < 20 && end > 12)) continue;
            lastlist.add(sleepInfo);
        }
        if (!lastcursor.isClosed()) {
            lastcursor.close();
        }
        // Yesterday's rows are passed first, so in the merged list they come before today's, which
        // GetFixedDataOfSleep relies on when comparing neighbours.
        new_list.addAll(GetFixedDataOfSleep(lastlist, list, sTime));
        new_list = Tools.removeRealTimeSleepDuplicate(new_list);

        for (SleepInfo info : new_list) {
            // A segment with no stored deep or light totals is summed from its detail entries:
            // type 1 counts as deep and any other type as light. Both branches keep totalTime
            // equal to deepTime plus lightTime.
            if (info.dsTimes == 0 && info.qsTimes == 0) {
                for (SleepMegInfo meg : info.mlist) {
                    totalTime += meg.sleepLong;
                    if (meg.sleepType == 1) {
                        deepTime += meg.sleepLong;
                    } else {
                        lightTime += meg.sleepLong;
                    }
                }
            } else {
                deepTime += info.dsTimes;
                lightTime += info.qsTimes;
                totalTime = deepTime + lightTime;
            }

        }

        tv_sleep_hour.setText(parseHour(totalTime));
        tv_sleep_minute.setText(parseMinute(totalTime));
        if (tv_deep_sleep_hour != null) {
            tv_deep_sleep_hour.setText(parseHour(deepTime));
            tv_deep_sleep_min.setText(parseMinute(deepTime));

            tv_light_sleep_hour.setText(parseHour(lightTime));
            tv_light_sleep_min.setText(parseMinute(lightTime));
        }
        // Start and end come from the first and last kept segments, in merged order.
        if (new_list.size() > 0) {
            SleepInfo begin = new_list.get(0);
            SleepInfo end = new_list.get(new_list.size() - 1);
            tv_begin_sleep_time.setText(begin.beginFormet);
            tv_end_sleep_time.setText(end.endFormet);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getDefault());
            // If the first segment began on a date other than today, it started before midnight:
            // that case shows "PM" and a same-day start shows "AM".
            if (!sdf.format(new Date(begin.beginTime)).equals(sTime)) {// 入睡日期不是当天
                tv_pm.setText("PM");
            } else {
                tv_pm.setText("AM");
            }

        } else {
            tv_begin_sleep_time.setText("00:00");
            tv_end_sleep_time.setText("00:00");
        }
    }

    public void goTempSec() {
        Intent intent = new Intent(mActivity, TemperatureSecActivity.class);
        startActivity(intent);
    }

    /**
     * Shows today's highest, lowest and latest heart rates, using only readings from 40 to 200.
     * 221 and 39 are sentinels outside that range: a value still equal to its sentinel means
     * nothing was kept, and "--" is shown.
     */
    public void loadHeartRate() {
        if (mActivity == null) return;
        int minHeart = 221;
        int maxHeart = 39;
        List<HeartInfo> list = new ArrayList<>();
        long currentTime = System.currentTimeMillis(); //获取当前时间的毫秒数
        Date date = new Date(currentTime);  //将当前时间的毫秒数转换为date日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String stim = formatter.format(date);
        // Ordered by time ascending, so the last kept row is the latest reading.
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from heart where rtimeFormat=? order by rtime asc", new String[]{stim});
        if (cursor != null && !cursor.isClosed()) {
            while (cursor.moveToNext()) {
                HeartInfo heartInfo = new HeartInfo();
                heartInfo.setCursor(cursor);
                if (heartInfo.heartTimes < 40 || heartInfo.heartTimes > 200) continue;
                if (heartInfo.heartTimes > maxHeart) {
                    maxHeart = heartInfo.heartTimes;
                }
                if (heartInfo.heartTimes < minHeart) {
                    minHeart = heartInfo.heartTimes;
                }
                list.add(heartInfo);
            }
            cursor.close();
        }

        if (maxHeart != 39) {
            tv_heart_max.setText(maxHeart + "");
        } else {
            tv_heart_max.setText("--");
        }
        if (minHeart != 221) {
            tv_heart_min.setText(minHeart + "");
        } else {
            tv_heart_min.setText("--");
        }
        if (list.size() != 0) {
            int latest = list.get(list.size() - 1).heartTimes;
            tv_heart_latest.setText(String.format("%d", list.get(list.size() - 1).heartTimes));
            // Shows one of five range markers for the latest reading: below 60, 60–89, 90–119,
            // 120–149, or 150 and above. Filtered readings are never below 40, so the first band
            // covers 40–59; 95, for example, shows the third marker.
            if (latest > 0 && latest < 60) {
                select_relativelayout.setVisibility(View.VISIBLE);
                select_relativelayout_1.setVisibility(View.GONE);
                select_relativelayout_2.setVisibility(View.GONE);
                select_relativelayout_3.setVisibility(View.GONE);
                select_relativelayout_4.setVisibility(View.GONE);
            } else if (latest >= 60 && latest < 90) {
                select_relativelayout.setVisibility(View.GONE);
                select_relativelayout_1.setVisibility(View.VISIBLE);
                select_relativelayout_2.setVisibility(View.GONE);
                select_relativelayout_3.setVisibility(View.GONE);
                select_relativelayout_4.setVisibility(View.GONE);
            } else if (latest >= 90 && latest < 120) {
                select_relativelayout.setVisibility(View.GONE);
                select_relativelayout_1.setVisibility(View.GONE);
                select_relativelayout_2.setVisibility(View.VISIBLE);
                select_relativelayout_3.setVisibility(View.GONE);
                select_relativelayout_4.setVisibility(View.GONE);
            } else if (latest >= 120 && latest < 150) {
                select_relativelayout.setVisibility(View.GONE);
                select_relativelayout_1.setVisibility(View.GONE);
                select_relativelayout_2.setVisibility(View.GONE);
                select_relativelayout_3.setVisibility(View.VISIBLE);
                select_relativelayout_4.setVisibility(View.GONE);
            } else {
                select_relativelayout.setVisibility(View.GONE);
                select_relativelayout_1.setVisibility(View.GONE);
                select_relativelayout_2.setVisibility(View.GONE);
                select_relativelayout_3.setVisibility(View.GONE);
                select_relativelayout_4.setVisibility(View.VISIBLE);
            }
        } else {
            tv_heart_latest.setText("--");
        }
    }

    /**
     * Shows today's most recent, highest and lowest pressure pairs, each written as DBP/SBP. Rows
     * are kept only when SBP is 40–160, DBP is 70–250 and DBP exceeds SBP by 10 to 80.
     */
    public void loadBloodPressure() {
        if (mActivity == null) return;
        List<BloodInfo> list = new ArrayList<>();
        long currentTime = System.currentTimeMillis(); // 获取当前时间的毫秒数
        Date date = new Date(currentTime);  //将当前时间的毫秒数转换为date日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String stim = formatter.format(date);
        // Ordered newest first, so index 0 is the most recent reading.
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from blood where rtimeFormat=? order by rtime desc", new String[]{stim});
        if (cursor != null && !cursor.isClosed()) {
            while (cursor.moveToNext()) {
                BloodInfo info = new BloodInfo();
                info.setCursor(cursor);
                if (info.SBP < 40 || info.SBP > 160 || info.DBP < 70 || info.DBP > 250 || info.DBP - info.SBP < 10 || info.DBP - info.SBP > 80)
                    continue;
                list.add(info);
            }
            cursor.close();
        }
        int maxBlood = 150;
        BloodInfo msg_min = null;
        BloodInfo msg_max = null;
        for (BloodInfo info : list) {
            if (info.SBP > maxBlood) maxBlood = info.SBP;
            // Ranks pairs by DBP, breaking ties by SBP. For example, 120/80 beats 120/75 for the
            // highest pair, and 110/70 is the lowest of the three.
            if (msg_max == null || info.DBP > msg_max.DBP || (info.DBP == msg_max.DBP && info.SBP > msg_max.SBP))
                msg_max = info;
            if (msg_min == null || info.DBP < msg_min.DBP || (info.DBP == msg_min.DBP && info.SBP < msg_min.SBP))
                msg_min = info;
        }
        if (msg_min != null) {
            tv_min_blood.setText(String.format("%d/%d", msg_min.DBP, msg_min.SBP));
        }
        if (msg_max != null) {
            tv_max_blood.setText(String.format("%d/%d", msg_max.DBP, msg_max.SBP));
        }
        if (list.size() != 0) {
            tv_recently_blood.setText(list.get(0).DBP + "/" + list.get(0).SBP);
        } else {
            // With nothing kept, all three labels reset to "--/--", including any values left from
            // an earlier load.
            tv_recently_blood.setText("--/--");
            tv_max_blood.setText("--/--");
            tv_min_blood.setText("--/--");
        }
    }

    /**
     * Shows the latest, highest and lowest of today's SpO2 values from 70 to 100. 101 and 0 are
     * sentinels outside that range that mark "no data".
     */
    public void loadBloodOxygen() {
        if (mActivity == null) return;
        List<Spo2Info> list = new ArrayList<>();
        long currentTime = System.currentTimeMillis(); //获取当前时间的毫秒数
        Date date = new Date(currentTime);  //将当前时间的毫秒数转换为date日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String stim = formatter.format(date);
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{stim});
        int minSpo2 = 101;
        int maxSpo2 = 0;
        while (cursor.moveToNext()) {
            Spo2Info info = new Spo2Info();
            info.setCursor(cursor);
            if (info.SPo2 < 70 || info.SPo2 > 100) continue;
            if (info.SPo2 > maxSpo2) maxSpo2 = info.SPo2;
            if (info.SPo2 < minSpo2) minSpo2 = info.SPo2;
            list.add(info);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (list.size() > 0) {
            tv_oxygen_latest.setText(String.format("%d", list.get(list.size() - 1).SPo2));
        } else {
            tv_oxygen_latest.setText("--");
        }
        if (maxSpo2 != 0)
            tv_oxygen_max.setText(String.format("%d", maxSpo2));
        else
            tv_oxygen_max.setText("--");
        if (minSpo2 != 101)
            tv_oxygen_min.setText(String.format("%d", minSpo2));
        else
            tv_oxygen_min.setText("--");

    }

    /**
     * Shows the latest, highest and lowest of today's respiratory rates from 6 to 50, taken from
     * the same spo2 rows.
     */
    private void loadRespiratoryRate() {
        if (mActivity == null) return;
        List<Spo2Info> list = new ArrayList<>();
        long currentTime = System.currentTimeMillis(); //获取当前时间的毫秒数
        Date date = new Date(currentTime);  //将当前时间的毫秒数转换为date日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String stim = formatter.format(date);
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{stim});
        if (cursor != null && !cursor.isClosed()) {
            while (cursor.moveToNext()) {
                Spo2Info info = new Spo2Info();
                info.setCursor(cursor);
                if (info.breathPer < 6 || info.breathPer > 50) continue;
                list.add(info);
            }
            cursor.close();
        }
        if (list.size() > 0) {
            tv_recently_respiratory_rate.setText(list.get(list.size() - 1).breathPer + "");
            // Both extremes start from the first kept value, so no sentinel is needed; the list is
            // known to be non-empty here.
            int max_breathPer = list.get(0).breathPer;
            int min_breathPer = list.get(0).breathPer;
            for (int i = 0; i < list.size(); i++) {
                if (min_breathPer > list.get(i).breathPer) min_breathPer = list.get(i).breathPer;
                if (max_breathPer < list.get(i).breathPer) max_breathPer = list.get(i).breathPer;
            }
            tv_min_respiratory.setText(min_breathPer + "");
            tv_max_respiratory.setText(max_breathPer + "");
        } else {
            tv_recently_respiratory_rate.setText("--");
            tv_min_respiratory.setText("--");
            tv_max_respiratory.setText("--");
        }
    }


    /**
     * Stores and shows step, distance and calorie values pushed in by the host. The distance is
     * formatted like the live update: metres divided by 1609.344 for miles or by 1000 for
     * kilometres. The ring is not touched here.
     */
    @Override
    public void refNowStep(int nowstep, int nowdesm, int nowkcal) {
        if (mActivity == null) return;
        this.nowStep = nowstep;
        this.nowdesm = nowdesm;
        this.nowkcal = nowkcal;
        nowsetplal.setText(nowstep + "");
        float stepsP = nowstep * 1.0f / Tools.readStep(mActivity);
        if (stepsP > 1) {
            stepsP = 1.0f;
        }

        tv_sport_kcal.setText(nowkcal + mActivity.getString(R.string.kcal));
        if (Tools.readUnit(1, mActivity) == 1) {
            String mile = String.format("%.3f", (float) nowdesm / 1609.344f);
            tv_sport_mileage.setText(mile + mActivity.getString(R.string.mile));
        } else {
            String km = String.format("%.3f", (float) nowdesm / 1000);
            tv_sport_mileage.setText(km + mActivity.getString(R.string.km));
        }
        if (NetTools.isMecare()) {
            tv_sport_step.setText(nowstep + mActivity.getString(R.string.step));
        }
    }

    public void showHeartLine() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, HeartLineActivity.class);
        startActivity(intent);
    }

    /**
     * Re-applies settings that may have changed elsewhere: the step and sleep targets, the
     * distance unit, and the ring progress recomputed from the last live step count. It then
     * redraws the connection state.
     */
    @Override
    public void getValue() {
        if (mActivity == null) return;

        mbstep.setText(mActivity.getString(R.string.target) + ":" + Tools.readStep(mActivity));
        // context is a field of the base fragment, unlike the mActivity used on the neighbouring
        // lines.
        if (Tools.readSleep(context) < 10) {
            tv_target_hour.setText("0" + Tools.readSleep(context));
        } else {
            tv_target_hour.setText("" + Tools.readSleep(context));
        }
        refNowStep(nowStep, nowdesm, nowkcal);
        // Same percentage rule as the live handler: a non-zero value below 1 % shows as 1, and the
        // result is capped at 100.
        float stepsP = step * 1.0f / Tools.readStep(mActivity);
        if (stepsP > 1) {
            stepsP = 1.0f;
        }
        float p = (stepsP * 100);
        if ((p < 1) && (p != 0)) {
            progress = 1;
        } else {
            progress = (int) (p);
        }
        if (sportStroke != null) sportStroke.setProgress(progress);
        if (mecareProgress != null) {
            mecareProgress.setTargetStep(Tools.readStep(mActivity));
            if (step >= Tools.readStep(mActivity)) {
                step = Tools.readStep(mActivity);
            }
            mecareProgress.setValue(step);
        }
        if (BleHandler.iscon) {
            showConnection(true);
        } else {
            showConnection(false);
        }
    }

    /**
     * Step count for the progress ring. The Mecare path may lower it to the step target.
     */
    private int step;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the upload thread from taking new work. An upload already running is not
        // interrupted.
        uploadThread.shutdown();
        Log.d("onDestroy", "onDestroy");
    }


    /**
     * Formats seconds as hours and minutes, dropping leftover seconds: 27000 gives "07h30m", and
     * 3725 gives "01h02m".
     */
    public String parseTime(int totalTime) {
        totalTime = totalTime - totalTime % 60;
        int minute = totalTime / 60 % 60;
        int hour = (totalTime - minute * 60) / 3600;
        String minuteText;
        if (minute < 10) {
            minuteText = "0" + minute + "m";
        } else {
            minuteText = minute + "m";
        }
        return hour < 10 ? "0" + hour + "h" + minuteText : hour + "h" + minuteText;
    }

    /**
     * Whole hours in a seconds value, zero-padded below 10: 27000 gives "07". Hours above 99 print
     * in full.
     */
    public String parseHour(int totalTime) {
        totalTime = totalTime - totalTime % 60;
        int minute = totalTime / 60 % 60;
        int hour = (totalTime - minute * 60) / 3600;
        return hour >= 10 ? hour + "" : "0" + hour;
    }

    /**
     * Minutes past the whole hour, zero-padded: 27000 gives "30", and 59 seconds gives "00".
     */
    public String parseMinute(int totalTime) {
        totalTime = totalTime - totalTime % 60;
        int minute = totalTime / 60 % 60;
        return minute >= 10 ? minute + "" : "0" + minute;
    }

    //矫正上一天的睡眠数据
    public List<SleepInfo> GetFixedDataOfSleep(List<SleepInfo> list, List<SleepInfo> list2, String stim) {
        // Concatenates yesterday's and today's segments in that order and keeps those that start
        // between 20:00 yesterday and 08:00 today (midnight minus 4 h up to, but not including,
        // midnight plus 8 h).
        List<SleepInfo> new_list = new ArrayList<>();
        List<SleepInfo> temp_list = new ArrayList<>();
        temp_list.addAll(list);
        temp_list.addAll(list2);

        int len = temp_list.size();
        // 当天0:00的时间戳
        long mlong = getStringToDate(stim, "yyyy-MM-dd");

        long startTime = mlong - (60 * 60 * 4 * 1000);
        long endTime = mlong + (60 * 60 * 8 * 1000);

        for (int i = 0; i < len; i++) {
            if (temp_list.get(i).beginTime >= startTime && temp_list.get(i).beginTime < endTime) {
                // A segment is kept only if it starts after the end of the segment just before it
                // in the merged list, whether or not that one was kept. The first entry skips this
                // check.
                if ((i > 0 && temp_list.get(i).beginTime > temp_list.get(i - 1).endTime) || i == 0) {
                    new_list.add(temp_list.get(i));
                }
            }
        }
        return new_list;
    }

    /**
     * Turns a date string into epoch milliseconds in the default time zone. "2020-01-02" with
     * "yyyy-MM-dd" gives local midnight of that day.
     */
    public static long getStringToDate(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date();
        try {
            // On a parse failure the stack trace is printed and the Date created above is kept, so
            // the result is the current time.
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Shows the latest, highest and lowest of today's non-zero CVRR values from the spo2 rows. 200
     * and 0 are the "no data" sentinels.
     */
    private void loadCVRR() {
        if (mActivity == null) return;
        int maxcvrr = 0;
        int mincvrr = 200;
        List<Spo2Info> list = new ArrayList<>();
        long currentTime = System.currentTimeMillis(); //获取当前时间的毫秒数
        Date date = new Date(currentTime);  //将当前时间的毫秒数转换为date日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String stim = formatter.format(date);
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{stim});
        while (cursor.moveToNext()) {
            Spo2Info info = new Spo2Info();
            info.setCursor(cursor);
            if (info.cvrr == 0) continue;
            if (info.cvrr > maxcvrr) maxcvrr = info.cvrr;
            if (info.cvrr < mincvrr) mincvrr = info.cvrr;
            list.add(info);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (list.size() > 0) {
            tv_cvrr_latest.setText(String.format("%d", list.get(list.size() - 1).cvrr));
        } else {
            tv_cvrr_latest.setText("--");
        }
        if (maxcvrr != 0)
            tv_cvrr_max.setText(String.format("%d", maxcvrr));
        else
            tv_cvrr_max.setText("--");
        if (mincvrr != 200)
            tv_cvrr_min.setText(String.format("%d", mincvrr));
        else
            tv_cvrr_min.setText("--");
    }

    /**
     * Shows today's HRV values from the spo2 rows. Every row, including zero HRV, goes into the
     * list, so "latest" is the last row even when its HRV is 0.
     */
    private void loadHRV() {
        if (mActivity == null) return;
        int maxHrv = 0;
        int minhrv = 151;
        List<Spo2Info> list = new ArrayList<>();
        long currentTime = System.currentTimeMillis(); //获取当前时间的毫秒数
        Date date = new Date(currentTime);  //将当前时间的毫秒数转换为date日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String stim = formatter.format(date);
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{stim});
        while (cursor.moveToNext()) {
            Spo2Info info = new Spo2Info();
            info.setCursor(cursor);
            list.add(info);
            if (info.hrv > maxHrv) {
                maxHrv = info.hrv;
                // The maximum display is capped at 150, so a reading of 180 shows as 150.
                if (maxHrv > 150) maxHrv = 150;
            }
            // Zero values are excluded only from the minimum, whose sentinel 151 sits just above
            // the capped maximum.
            if (info.hrv == 0) continue;
            if (info.hrv < minhrv)
                minhrv = info.hrv;

        }
        cursor.close();
        if (list.size() > 0) {
            tv_hrv_latest.setText(list.get(list.size() - 1).hrv + "");
        } else {
            tv_hrv_latest.setText("--");
        }
        if (maxHrv != 0)
            tv_hrv_max.setText(maxHrv + "");
        else
            tv_hrv_max.setText("--");
        if (minhrv != 151)
            tv_hrv_min.setText(minhrv + "");
        else
            tv_hrv_min.setText("--");
    }

    /**
     * Reloads the temperature card, whose unit may have changed in settings. If the distance unit
     * also changed since the label was written, it converts the shown value instead of waiting for
     * new data. isKm tracks which unit is currently shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mActivity == null) return;
        loadTemperature();
        if (!"-".equals(tv_sport_mileage.getText().toString())) {
            String value = "";
            if (Tools.readUnit(1, mActivity) == 1 && isKm) {//英里
                isKm = false;
                // Strips the unit suffix by its length and swaps a comma for a dot, because the
                // label may have been formatted with a comma decimal separator. For example,
                // "8.000" plus the km suffix becomes 4.971 miles.
                value = tv_sport_mileage.getText().toString().substring(0, tv_sport_mileage.getText().toString().length() - mActivity.getString(R.string.km).length());
                tv_sport_mileage.setText(String.format("%.3f", Double.parseDouble(value.replaceAll(",", ".")) / 1.609344003f) + mActivity.getString(R.string.mile));
            } else if (Tools.readUnit(1, mActivity) == 0 && !isKm) {//公里
                isKm = true;
                value = tv_sport_mileage.getText().toString().substring(0, tv_sport_mileage.getText().toString().length() - mActivity.getString(R.string.mile).length());
                tv_sport_mileage.setText(String.format("%.3f", Double.parseDouble(value.replaceAll(",", ".")) * 1.609344003f) + mActivity.getString(R.string.km));
            }

        }
    }

    /**
     * Shows the latest, highest and lowest of today's body temperatures, in °C or, when unit
     * setting 4 is 1, in °F. -2000 and 2000 are "no data" sentinels. The unit labels are set only
     * when at least one reading exists.
     */
    private void loadTemperature() {
        if (mActivity == null) return;
        float maxTemp = -2000;
        float minTemp = 2000;
        List<Spo2Info> list = new ArrayList<>();
        long currentTime = System.currentTimeMillis(); //获取当前时间的毫秒数
        Date date = new Date(currentTime);  //将当前时间的毫秒数转换为date日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String stim = formatter.format(date);
        Cursor cursor = DBHelper.getInstance(mActivity).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{stim});
        while (cursor.moveToNext()) {
            Spo2Info info = new Spo2Info();
            info.setCursor(cursor);
            // Rows whose fractional part equals 15 are skipped, as are rows whose whole part falls
            // outside 33 to 42.
            if (info.tempDouble == 15) continue;
            if (info.tempInteger < 33 || info.tempInteger > 42) continue;
            // Builds the value as text, so integer 36 with fraction 5 becomes 36.5, and with
            // fraction 12 becomes 36.12. Float.parseFloat always expects a dot, whatever the
            // locale.
            float num = Float.parseFloat(info.tempInteger + "." + info.tempDouble);
            if (num > maxTemp) {
                maxTemp = num;
            }
            if (num < minTemp) {
                minTemp = num;
            }
            list.add(info);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        // Falls back to the application object when the base context is unset, because the unit
        // lookups below need a context.
        if (context == null) context = HealthApplication.getInstance();
        if (list.size() > 0) {
            float latest = Float.parseFloat(list.get(list.size() - 1).tempInteger + "." + list.get(list.size() - 1).tempDouble);
            if (Tools.readUnit(4, context) == 1) {
                // Celsius to Fahrenheit: 36.5 × 1.8 + 32 = 97.7.
                latest = latest * 1.8f + 32;
                tv_temp_latest_unit.setText("°F");
                tv_temp_max_unit.setText("°F");
                tv_temp_min_unit.setText("°F");
            } else {
                tv_temp_latest_unit.setText("°C");
                tv_temp_max_unit.setText("°C");
                tv_temp_min_unit.setText("°C");
            }
            tv_temp_latest.setText(String.format("%.1f", latest));
        } else {
            tv_temp_latest.setText("--");
        }
        if (maxTemp != -2000) {
            if (Tools.readUnit(4, context) == 1) {
                maxTemp = maxTemp * 1.8f + 32;
            }
            tv_temp_max.setText(String.format("%.1f", maxTemp));
        } else
            tv_temp_max.setText("--");
        if (minTemp != 2000) {
            if (Tools.readUnit(4, context) == 1) {
                minTemp = minTemp * 1.8f + 32;
            }
            tv_temp_min.setText(String.format("%.1f", minTemp));
        } else
            tv_temp_min.setText("--");
    }

    public void goCVRRSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, CVRRSecActivity.class);
        startActivity(intent);
    }

    public void goHRVSec() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, HRVSecActivity.class);
        startActivity(intent);
    }

    /**
     * 向服务器查询设备升级状态
     */
    private void upgradeDownload(Context mContext) {
        // Asks the server for the connected device's upgrade status by MAC address. An empty
        // reply, an upStatus other than 20 or an exception clears isFirstSync, so later syncs skip
        // the check. A reply without a data object leaves the flag set, so the next sync asks
        // again. An upStatus of 20 leads to upgradeUpload.
        BluetoothDevice device = BleHandler.getInstance(mContext).myDevice;
        if (device == null || device.getAddress() == null) return;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("mac", device.getAddress());
        HttpUtils.getInstance().postMsgAsynHttp(mContext, NetTools.SELECTMAC, paramsMap, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (data == null || "".equals(data.trim())) {

                        isFirstSync = false;
                        return;
                    }
                    Gson gson = new Gson();
                    UpgradeBean respBean = gson.fromJson(data, UpgradeBean.class);
                    if (respBean == null || respBean.data == null)
                        return;
                    if (respBean.data.upStatus == 20) {
                        upgradeUpload(mContext);
                    } else {
                        isFirstSync = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isFirstSync = false;
                }
            }
        });
    }

    /**
     * 更新设备升级状态
     */
    private void upgradeUpload(Context mContext) {
        // Reports the device's upgrade state to the server. It sends the MAC, the stored device
        // version (an empty string when none is stored), an upStatus of "10", "2--" followed by
        // the app, model and OS info, and the name when the device has one.
        BluetoothDevice device = BleHandler.getInstance(mContext).myDevice;
        if (device == null || device.getAddress() == null) return;
        Map paramsMap = new HashMap();
        paramsMap.put("mac", device.getAddress());
        paramsMap.put("version", Tools.readString("device_version", mContext, ""));
        paramsMap.put("upStatus", "10");
        //格式：2--APP版本--设备型号--系统版本
        paramsMap.put("deviceType", "2--" + getAppInfo(mContext));
        if (device.getName() != null)
            paramsMap.put("deviceName", device.getName());
        // Uses getActivity() as the request context instead of the passed context. Any non-null
        // reply clears isFirstSync and ends the upgrade checks.
        HttpUtils.getInstance().postMsgAsynHttp(getActivity(), NetTools.UPMAC, paramsMap, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                if (data == null) return;
                try {
                    isFirstSync = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns app version name, device model and Android release joined by "--". On any lookup
     * failure it returns an empty string, so deviceType becomes "2--".
     */
    private String getAppInfo(Context mContext) {
        String versionName = "";
        try {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName
                    + "--" + Build.MODEL + "--" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Routes card clicks to the matching detail screen by view id. Ids not listed fall through and
     * do nothing.
     */
    private class OnClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mActivity == null) return;

            switch (v.getId()) {
                case R.id.ecg_layout://心电
                    showHeartLine();
                    break;
                case R.id.conview://运动
                    goSportSec();
                    break;
                case R.id.sleepview://睡眠
                    goSleepSec();
                    break;
                case R.id.heartview://心率
                    goHeartSec();
                    break;
                case R.id.bloodview://血压
                    goBloodSec();
                    break;
                case R.id.blood_oxygen_view://血氧
                    goOxygenSec();
                    break;
                case R.id.respiratory_rate_view:
                    goRespiratoryRateSec();
                    break;
                case R.id.temp_view:
                    goTempSec();
                    break;
                case R.id.cvrr_view:
                    goCVRRSec();
                    break;
                case R.id.hrv_view:
                    goHRVSec();
                    break;
                case R.id.mainfragment_bt_state:
                    Intent inte = null;
                    // The Bluetooth icon opens settings while connected and the device list
                    // otherwise.
                    if (BleHandler.iscon) {
                        inte = new Intent(mActivity, SetActivity.class);
                    } else {
                        inte = new Intent(mActivity, DeviceListActivity.class);
                    }
                    startActivity(inte);
                    break;
                case R.id.devView:
                    Intent intent = new Intent(mActivity, DeviceListActivity.class);
                    startActivity(intent);
                    break;
                default:
            }
        }
    }

    /**
     * Each pull-down gesture, and each autoRefresh triggered from onRefreshData, calls refresh().
     */
    private class OnRefreshListenerImpl implements OnRefreshListener {

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            refresh();
        }
    }
}
