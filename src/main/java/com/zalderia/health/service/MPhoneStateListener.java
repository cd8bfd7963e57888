/*
 * Turns telephony call-state callbacks into broadcasts on the action
 * com.health.communication.SENDMSG, delivered only within this app's package. A ringing call must
 * pass several gates before a contact lookup fills the pushname and pushmsg extras and type 6 is
 * sent: a sync flag, two entries of the list from Tools.readNoti, notification-listener access and
 * a non-null number. Idle and off-hook states send types 13 and 12 with no other extras, and every
 * send is skipped while HealthApplication.isStartECG is true.
 */
package com.zalderia.health.service;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.tools.SystemUiUtil;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.tools.YCBTLog;

import java.util.List;

/**
 * 电话监听
 */
public class MPhoneStateListener extends PhoneStateListener {
    /**
     * Single shared instance, set only by getInstance and never cleared by this class.
     */
    private static MPhoneStateListener listener=null;
    private Context context;


    /**
     * Lazily creates the instance with the first caller's context; later calls return it and
     * ignore their argument.
     */
    public static MPhoneStateListener getInstance(Context context){
        if (null == listener) {
            listener = new MPhoneStateListener(context);
        }
        return listener;
    }

    private MPhoneStateListener(Context context) {
        this.context = context;

    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // A fresh intent per callback, so extras set for an earlier state never carry over into
        // this one.
        Intent intent=new Intent("com.health.communication.SENDMSG");
        intent.setPackage(context.getPackageName());
        switch (state){
            case TelephonyManager.CALL_STATE_RINGING:
                YCBTLog.e("来电响铃==");
                if (HealthApplication.isSyncing) {
                    return;
                }
                List<Integer> openList = Tools.readNoti(context);
                // Index 1 gates call alerts and index 0 is also checked on the app-notification
                // path, so both must be non-zero here; a list shorter than two entries makes get
                // throw.
                if (openList.get(1) == 0) {
                    return;
                }
                if (!SystemUiUtil.notificationListenerEnable(context)) {
                    return;
                }
                if (openList.get(0) == 0) {
                    return;
                }
                if (incomingNumber==null){
                    return;
                }
                String name = null;
                try {
                    name = Utils.getContactNameFromPhoneNum(context, incomingNumber);
                    // A matched contact gives pushname = name and pushmsg = number; a null name or
                    // one equal to the number gives pushname = number and pushmsg a single space.
                    if (name != null && !name.equals(incomingNumber)) {
                        intent.putExtra("pushname", name);
                        intent.putExtra("pushmsg", incomingNumber);
                    } else {
                        intent.putExtra("pushname", incomingNumber);
                        intent.putExtra("pushmsg", " ");
                    }
                    intent.putExtra("type", 6);
                    if (!HealthApplication.isStartECG) {
                        context.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case TelephonyManager.CALL_STATE_IDLE:
                YCBTLog.e("来电挂断==");
                intent.putExtra("type", 13);
                if (!HealthApplication.isStartECG) {
                    context.sendBroadcast(intent);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 来电接通
                YCBTLog.e("来电接通==");
                intent.putExtra("type", 12);
                if (!HealthApplication.isStartECG) {
                    context.sendBroadcast(intent);
                }
                // 拨出电话接通
                break;
            default:

                break;
        }
    }
}
