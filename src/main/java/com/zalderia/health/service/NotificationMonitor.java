/*
 * Watches posted and removed status-bar notifications, keeps a shared snapshot of the active ones,
 * and forwards selected app notifications to this app as a SENDMSG broadcast of type 4. For each
 * posted notification it resolves the source app label and picks a numeric category (sendtype)
 * from a chain of package-name checks, each gated by its own entry in the Tools.readNoti list.
 * When the ticker text is blank it falls back to the title, text and subtext extras. The snapshot
 * lives in static fields so getCurrentNotifications works without an instance, and an inner
 * receiver on ACTION_NLS_CONTROL uses it to cancel the last or all notifications.
 */
package com.zalderia.health.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.SystemUiUtil;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationMonitor extends NotificationListenerService {
    private static final int EVENT_UPDATE_CURRENT_NOS = 0;
    /**
     * Holds at most one element, the latest active-notification array at index 0; an empty list
     * means no snapshot has been taken yet.
     */
    private static List<StatusBarNotification[]> mCurrentNotifications = new ArrayList();
    /**
     * Length of that array, used by the cancel receiver to locate the last entry.
     */
    private static int mCurrentNotificationsCounts = 0;
    private CancelNotificationReceiver mReceiver = new CancelNotificationReceiver();
    private static final String ACTION_NLS_CONTROL = "com.zalderia.health.NLSCONTROL";

    /**
     * Shared across calls; each send overwrites the same four extras, so no stale value survives
     * from an earlier notification.
     */
    private Intent intent = new Intent("com.health.communication.SENDMSG");

    /**
     * Bound to the main looper, so the refresh posted from onCreate runs after onCreate returns
     * rather than inside it.
     */
    private Handler mMonitorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_UPDATE_CURRENT_NOS) {
                updateCurrentNotifications();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NLS_CONTROL);
        if (Build.VERSION.SDK_INT >= 33) {
            // API 33 and above require an export flag for runtime receivers; marking it not
            // exported keeps broadcasts from other apps away from the cancel commands.
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        mMonitorHandler.sendMessage(mMonitorHandler
                .obtainMessage(EVENT_UPDATE_CURRENT_NOS));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The snapshot is refreshed before any filtering, so even notifications that are never
        // forwarded show up in getCurrentNotifications.
        updateCurrentNotifications();
        if (sbn == null || sbn.getNotification() == null) {
            return;
        }
        System.out.println("chong--------通知--" + sbn.getPackageName());

        String text = "";
        if (sbn.getNotification().tickerText != null) {
            text = sbn.getNotification().tickerText.toString();
        }
        // Nothing is forwarded while a sync is running.
        if (HealthApplication.isSyncing) {
            return;
        }
        String name = "";

        PackageManager pm = this.getPackageManager();
        // Scans every installed package; the label of the one matching the poster becomes
        // pushname, and it stays empty if none matches.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(sbn.getPackageName())) {
                name = packageInfo.applicationInfo.loadLabel(pm).toString();
            }
        }
        // These two system packages are dropped here; calls and SMS are reported by
        // MPhoneStateListener and PhoneReceiver instead.
        if (sbn.getPackageName().equals("com.android.phone") || sbn.getPackageName().equals("com.android.mms")) {
            return;
        }
        List<Integer> openList = Tools.readNoti(getApplicationContext());
        // Each branch pairs one openList index with one or more package names and a category code,
        // and the first branch whose flag is 1 and whose package matches wins. For example, a
        // package matched by the index-8 branch with openList.get(8) == 1 gives sendtype 10. A
        // notification matching no branch returns without sending. The list needs an entry at
        // every index the chain evaluates, up to 16, or get throws.
        byte sendtype = 6;
        if (openList.get(2) == 1 && (sbn.getPackageName().equals("com.android.mms"))
                && SystemUiUtil.notificationListenerEnable(getApplicationContext())) {
            sendtype = 1;
        } else if (openList.get(3) == 1 && (sbn.getPackageName().equals("com.tencent.mm"))) {
            sendtype = 5;
        } else if (openList.get(4) == 1 && (sbn.getPackageName().equals("com.tencent.mobileqq"))) {
            sendtype = 4;
        } else if (openList.get(5) == 1 && (sbn.getPackageName().equals("com.sina.weibo") || sbn.getPackageName().equals("com.sina.weibog3"))) {
            sendtype = 6;
        } else if (openList.get(6) == 1 && (sbn.getPackageName().equals("com.facebook.katana"))) {
            sendtype = 8;
        } else if (openList.get(7) == 1 && (sbn.getPackageName().equals("com.twitter.android"))) {
            sendtype = 7;
        } else if (openList.get(8) == 1 && (sbn.getPackageName().equals("com.whatsapp"))) {
            sendtype = 10;
        } else if (openList.get(9) == 1 && (sbn.getPackageName().equals("com.facebook.orca"))) {
            sendtype = 9;
        } else if (openList.get(10) == 1 && (sbn.getPackageName().equals("com.instagram.android"))) {
            sendtype = 12;
        } else if (openList.get(11) == 1 && (sbn.getPackageName().equals("com.linkedin.android"))) {
            sendtype = 11;
        } else if (openList.get(12) == 1 && (sbn.getPackageName().equals("com.skype.rover") || sbn.getPackageName().equals("com.skype.raider"))) {
            sendtype = 13;
        } else if (openList.get(13) == 1 && (sbn.getPackageName().equals("jp.naver.line.android"))) {
            sendtype = 14;
        } else if (openList.get(14) == 1 && (sbn.getPackageName().equals("com.snapchat.android"))) {
            sendtype = 15;
        } else if (openList.get(15) == 1 && (sbn.getPackageName().equals("org.telegram.messenger"))) {
            sendtype = 18;
        } else if (openList.get(16) == 1 && (sbn.getPackageName().equals("com.tencent.androidqqmail") ||
                sbn.getPackageName().equals("com.android.email") ||
                sbn.getPackageName().equals("com.htc.android.mail") ||
                sbn.getPackageName().equals("com.google.android.gm") ||
                sbn.getPackageName().equals("com.lge.email") ||
                sbn.getPackageName().equals("com.samsung.android.email.composer") ||
                sbn.getPackageName().equals("com.yahoo.mobile.client.android.mail") ||
                sbn.getPackageName().equals("com.netease.mobimail"))) {
            sendtype = 2;
        } else {
            return;
        }
        // Products without per-kind push support send category 3 for every forwarded app, so the
        // sendtype 10 above would become 3.
        if (ProductUtil.isHasKindsInformationPush(this) == false) {
            sendtype = 3;
        }
        // Notification.extras exists from API 19. When the ticker is blank, the text is rebuilt
        // from title, text and subtext joined by two spaces, so title "A" and text "B" give "A
        // B". The array holds only sbn, so the loop runs once, and an all-empty result leaves the
        // text blank.
        if (text.trim().isEmpty() && android.os.Build.VERSION.SDK_INT >= 19) { //如果是4.4以上并且之前的方式获取不到通知栏信息则通过新方式获取
            StatusBarNotification[] notifications = {sbn};
            for (int i = 0; i < notifications.length; i++) {
                Notification notification = notifications[i].getNotification();
                Bundle extras = notification.extras;
                CharSequence notificationTitle = extras.getCharSequence(Notification.EXTRA_TITLE);
                CharSequence notificationText = extras.getCharSequence(Notification.EXTRA_TEXT);
                CharSequence notificationSubText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
                String collected = "";
                if (notificationTitle != null) {
                    collected += notificationTitle.toString();
                }
                if (notificationText != null) {
                    collected += "  " + notificationText.toString();
                }
                if (notificationSubText != null) {
                    collected += "  " + notificationSubText.toString();
                }
                if (!"".equals(collected.trim())) {
                    text = collected;
                    break;
                }
            }
        }
        System.out.println("chong--------通知--" + text);
        // Tools.readNoti is called again here, so index 0 must be 1 at send time; no broadcast
        // goes out during an ECG session.
        if (Tools.readNoti(NotificationMonitor.this).get(0) == 1) {
            if (!HealthApplication.isStartECG) {
                intent.setPackage(getPackageName());
                intent.putExtra("pushname", name);
                intent.putExtra("pushmsg", text);
                intent.putExtra("type", 4);
                // sendtype is a byte, so the extra is stored as a byte rather than an int.
                intent.putExtra("data", sendtype);
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Keeps the snapshot current so cancel_last targets a notification that is still shown.
        updateCurrentNotifications();
    }

    /**
     * Copies getActiveNotifications into slot 0 and records its length; the null placeholder is
     * added once so set(0) has a slot to replace. If anything throws, the exception is printed and
     * the previous snapshot and count are kept.
     */
    private void updateCurrentNotifications() {
        try {
            StatusBarNotification[] activeNos = getActiveNotifications();

            if (mCurrentNotifications.size() == 0) {
                mCurrentNotifications.add(null);
            }
            mCurrentNotifications.set(0, activeNos);

            mCurrentNotificationsCounts = activeNos.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before the first successful refresh, otherwise the latest stored array.
     */
    public static StatusBarNotification[] getCurrentNotifications() {
        if (mCurrentNotifications.size() == 0) {
            return null;
        }
        return mCurrentNotifications.get(0);
    }

    /**
     * Handles ACTION_NLS_CONTROL with a command extra: cancel_last cancels the highest-index entry
     * of the snapshot by package, tag and id, cancel_all clears the listener-cancellable
     * notifications, and any other command is ignored.
     */
    class CancelNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent == null) || (intent.getAction() == null)) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(ACTION_NLS_CONTROL)) {
                String command = intent.getStringExtra("command");
                if (TextUtils.equals(command, "cancel_last")) {
                    // The count check keeps the index non-negative; a count of 3 cancels element
                    // 2.
                    if ((mCurrentNotifications != null) && (mCurrentNotificationsCounts >= 1)) {
                        StatusBarNotification sbnn = getCurrentNotifications()[(mCurrentNotificationsCounts - 1)];
                        cancelNotification(sbnn.getPackageName(), sbnn.getTag(), sbnn.getId());
                    }
                } else if (TextUtils.equals(command, "cancel_all")) {
                    cancelAllNotifications();
                }
            }
        }
    }
}
