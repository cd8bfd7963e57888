/*
 * Sets up the process-wide Application object. A static initializer sets the default
 * pull-to-refresh header and footer and loads a native library. onCreate then starts file logging,
 * crash reporting, Facebook app events, a foreground/background tracker and the Realtek core and
 * DFU modules. Static flags and the singleton instance are shared with the rest of the app.
 * Heart-rate and CRC-16 work runs in native code, and the overriding Java methods only forward to
 * it or repack its output.
 */
package com.zalderia.health;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.realsil.sdk.core.RtkConfigure;
import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.dfu.RtkDfu;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.LogToFileUtils;

public class HealthApplication extends MyApplication {
    private static final String TAG = "HealthApplication";
    public static String fileName = Environment.getExternalStorageDirectory() + "/MecareMsg.txt";
    public static final int IntervalTime = 30;
    /**
     * Assigned in onCreate only after logging, crash reporting and the observer are set up, so
     * getInstance returns null before that point.
     */
    private static HealthApplication instance;
    public static final String WX_APPID = "WX_APP_ID_PLACEHOLDER";
    public static final String WX_APPSecret = "WX_APP_SECRET_PLACEHOLDER";
    public static boolean isInit = false;
    public static boolean isSyncing = false;
    public static boolean isUpgradeing = false;
    public static boolean isStartECG = false;

    private IWXAPI api;
    public static boolean refreshWeather = true;
    /**
     * Written only by the lifecycle callbacks below: true once the last started activity stops,
     * false again when one starts.
     */
    public static boolean isBackground = false;
    public static boolean isSend = false;


    static {
        // Runs once when the class loads, before onCreate, so every SmartRefreshLayout built later
        // gets these defaults unless it sets its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.around_in_2, R.color.text_a3a);//全局设置主题颜色
                return new ClassicsHeader(context);//指定为经典Header
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(30);
            }
        });
        // Must succeed before any native method below is called; if the library cannot be loaded,
        // the class fails to initialize and the app cannot start.
        System.loadLibrary("new_native_lib");

    }

    public static HealthApplication getInstance() {
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate() {
        super.onCreate();

        LogToFileUtils.init(this);
        if ("Mecare" == "MecareGooglePlay" || "Mecare" == "Mecare") {
            CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID_PLACEHOLDER_A", true);
        } else {
            CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID_PLACEHOLDER_B", true);
        }
        CrashReport.setUserSceneTag(this, 125607);
        SubObserver.getInstance();
        instance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Registered in onCreate, before any activity starts, so the counter sees every start and
        // stop.
        registerFrontOrBackGround();
        RtkConfigure rtkConfigure = new RtkConfigure.Builder()
                .debugEnabled(true)
                .printLog(true)
                .logTag("OTA")
                .build();
        /**
         * Initialize core module
         */
        RtkCore.initialize(this, rtkConfigure);

        /**
         * Init RtkDfu module
         */
        RtkDfu.initialize(this, true);
    }

    /**
     * Number of activities started but not yet stopped. Switching activities keeps it above zero
     * because the next one starts before the previous one stops: A started (1), B started (2), A
     * stopped (1), so no transition is reported.
     */
    int mFinalCount;

    //利用Application 监听 APP前后台状态切换
    private void registerFrontOrBackGround() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Only the step from 0 to 1 counts as a return to the foreground, which switches
                // the BLE handler out of background mode and clears its cache.
                mFinalCount++;
                //如果mFinalCount ==1，说明是从后台到前台
                if (mFinalCount == 1) {
                    //说明从后台回到了前台
                    BleHandler.getInstance(getApplicationContext()).changeBack(false);
                    BleHandler.getInstance(getApplicationContext()).clearCache();
                    isBackground = false;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Reaching 0 means no activity is visible any more, so the handler is switched to
                // background mode and the shared flag is set.
                mFinalCount--;
                //如果mFinalCount ==0，说明是前台到后台
                if (mFinalCount == 0) {
                    //说明从前台回到了后台
                    BleHandler.getInstance(getApplicationContext()).changeBack(true);
                    isBackground = true;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

        });
    }

    @Override
    public native int initHeart(int f, boolean isD);

    @Override
    public native int makeValue(int v);

    public native float getHrv();

    public native float getRri();

    @Override
    public byte[] makeCRC(byte[] lBuffer) {

        int crc = crc16JNI(lBuffer);
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    @Override
    public void initHeartHz(int hz, boolean is5sDataUpLoad) {
        // Adapts the parent's API to the native call; the native return value is discarded here.
        initHeart(hz, is5sDataUpLoad);
    }

    @Override
    public int makeHeartVal(int value) {
        return makeValue(value);
    }

    @Override
    public native int crc16JNI(byte[] data);
}
