/*
 * Receives HRV events by id and forwards their float values to HeartLineActivity's handler as
 * Messages: id 3 becomes what 22 and id 4 becomes what 21. Other ids are only logged.
 */
package com.zalderia.health.one;

import android.os.Message;
import android.util.Log;

public class HeartLineNDKCallback {

    public  HeartLineNDKCallback(){

    }
    public void hrv_evt_handle(int eid, float value) {
        Log.e("qob", "hrv_evt_handle " + eid);
        switch (eid) {
            case 3: //正差分运算中
                Message msg = new Message();
                msg.what = 22;
                msg.obj = value;
                // The message is dropped when no activity instance or handler exists.
                if(HeartLineActivity.getInstance()!=null && HeartLineActivity.getInstance().handler!=null)
                    HeartLineActivity.getInstance().handler.sendMessage(msg);
                break;
            case 4: //SDNN运算结果
                // An SDNN result of zero is not forwarded.
                if(value!=0.f) {
                    Message msg2 = new Message();
                    msg2.what = 21;
                    msg2.obj = value;
                    if(HeartLineActivity.getInstance()!=null && HeartLineActivity.getInstance().handler!=null)
                        HeartLineActivity.getInstance().handler.sendMessage(msg2);
                    break;
                }
        }
    }
}
