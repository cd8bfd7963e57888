/*
 * Reacts to SMS and call broadcasts and turns them into SENDMSG broadcasts for this app. An
 * incoming SMS sends type 18 with no content, and an outgoing call is only logged. Any other
 * action is treated as a call-state change, with the number taken from the incoming_number extra.
 * For that case sendPhoneState reads the current call state and, only when it is ringing, applies
 * the same gates and pushname/pushmsg rules as the ringing path of MPhoneStateListener before
 * sending type 6.
 */
package com.zalderia.health.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.tools.SystemUiUtil;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.tools.YCBTLog;

import java.util.List;

/**
 * 来电短信广 播
 */
public class PhoneReceiver extends BroadcastReceiver {
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if ((intent == null) || (intent.getAction() == null)) {
            return;
        }
        String action = intent.getAction();
        // A switch on a String throws on null, which the action check above rules out.
        switch (action) {
            case ("android.provider.Telephony.SMS_RECEIVED"):
                Intent smsIntent=new Intent("com.health.communication.SENDMSG");
                smsIntent.setPackage(context.getPackageName());
                // The SMS alert carries only its type; neither the sender nor the body is read.
                smsIntent.putExtra("type",18);
                if (!HealthApplication.isStartECG) {
                    context.sendBroadcast(smsIntent);
                    YCBTLog.e("来电接通2==");
                }
                System.out.println("chong-------短信监听");
                break;
            case (Intent.ACTION_NEW_OUTGOING_CALL):
                System.out.println("chong-------拨出电话");
                break;
            default:
                // Every action not matched above ends here; a null extra makes the ringing path
                // return without sending.
                String phoneNum = intent.getStringExtra("incoming_number");
                sendPhoneState(context, phoneNum);
                break;
        }
    }

    private void sendPhoneState(Context context, String phoneNum) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Service.TELEPHONY_SERVICE);
        Intent mIntent = new Intent("com.health.communication.SENDMSG");
        mIntent.setPackage(context.getPackageName());
        // The state comes from TelephonyManager when the broadcast is received, not from the
        // intent; only RINGING has a case, so any other state sends nothing.
        switch (manager.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (HealthApplication.isSyncing) {
                    return;
                }
                List<Integer> openList = Tools.readNoti(context);
                // Indexes 1 and 0 must both be non-zero, and listener access must be enabled,
                // before the number is looked up.
                if (openList.get(1) == 0) {
                    return;
                }
                if (!SystemUiUtil.notificationListenerEnable(context)) {
                    return;
                }
                if (openList.get(0) == 0) {
                    return;
                }
                if (phoneNum==null){
                    return;
                }
                String name = null;
                try {
                    name = Utils.getContactNameFromPhoneNum(context, phoneNum);
                    // A contact match puts the name in pushname and the number in pushmsg;
                    // otherwise the number is pushname and pushmsg is a single space. A lookup
                    // exception drops the alert.
                    if (name != null && !name.equals(phoneNum)) {
                        mIntent.putExtra("pushname", name);
                        mIntent.putExtra("pushmsg", phoneNum);
                    } else {
                        mIntent.putExtra("pushname", phoneNum);
                        mIntent.putExtra("pushmsg", " ");
                    }
                    mIntent.putExtra("type", 6);
                    if (!HealthApplication.isStartECG) {
                        context.sendBroadcast(mIntent);
                        YCBTLog.e("来电响铃2==");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }
}
