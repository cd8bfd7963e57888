/*
 * Drives the find-band screen: a button sends a find command to the band and a switch turns
 * anti-lost on or off. Commands are built by ProtocolWriter and queued on the MyBleService
 * singleton. The switch state lives in lostl, read from the smartam preferences key antilost on
 * create and written back on each change, with 4 meaning on and -1 off. The find button is
 * disabled after a send and enabled again by a FindBandData event from EventBus, which the
 * activity registers for in onCreate and leaves in onDestroy.
 */
package com.zalderia.health.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.event.FindBandData;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;
import com.zalderia.health.write.ProtocolWriter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AntiLostActivity extends BaseActivity {
    private MyBleService myBleService;
    /**
     * Stored switch state: only 4 means on when the switch is set up; -1 is the default when
     * nothing has been saved.
     */
    int lostl = -1;
    SwitchButton wiperSwitch1;
    private Button findtxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_lost);
        myBleService = MyBleService.getInstance();
        // Registered before any command can be sent from this screen, so the reply to its find
        // command has a receiver.
        EventBus.getDefault().register(this);
        SharedPreferences sp = getSharedPreferences("smartam", MODE_PRIVATE);
        lostl = sp.getInt("antilost", -1);
        changeTitle(getString(R.string.find_bracelet));
        showBack();
        if(NetTools.isMecare()){
            ImmersionBar.with(this).statusBarDarkFont(true,0.2f).navigationBarDarkIcon(true,0.2f).init();
        }else {
            Tools.setBarColor(this,findViewById(R.id.view));
        }

        LinearLayout fin = findViewById(R.id.finw);
        // The find-device row is hidden when ProductUtil says this product does not show it; the
        // anti-lost switch stays visible.
        if (!ProductUtil.isShowFindDevice(this)) {
            findViewById(R.id.anti_lost_ly_find_device).setVisibility(View.GONE);
        }

        findtxt = findViewById(R.id.findtxt);
        findtxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                antilost1();
                // Disabled after sending, so repeated taps do not queue more find commands until
                // the band answers; with no service nothing was sent.
                if (myBleService != null)
                    findtxt.setClickable(false);
            }
        });


        wiperSwitch1 = findViewById(R.id.wiperSwitch1);
        wiperSwitch1.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // The command is sent before lostl changes, and the new value is saved even when
                // no service exists and antilost2 sent nothing.
                antilost2(state);//防丢
                if (state) {
                    lostl = 4;
                } else {
                    lostl = -1;
                }
                savemsg(lostl);
            }
        });


        // Only the exact value 4 turns the switch on, so a missing preference, read as -1, shows
        // it off.
        if (lostl == 4) {
            wiperSwitch1.setmSwitchOn(true);
        } else {
            wiperSwitch1.setmSwitchOn(false);
        }

    }


    public void savemsg(int a) {
        // Saved through Tools.saveInt under the same key, antilost, that onCreate reads.
        Tools.saveInt("antilost", a, this);
    }

    //手机找手环
    public void antilost1() {

        // With no service nothing is sent, and the button stays enabled.
        if (myBleService == null)
            return;
        byte[] data = ProtocolWriter.writeForFindBand((byte) 1, (byte) 5, (byte) 1);
        myBleService.pushQueue(data);
    }
    //防丢
    public void antilost2(boolean state) {
        if (myBleService == null)
            return;
        // Argument 2 turns anti-lost on and 0 turns it off; both go through the anti-lost queue
        // with the same second argument, 1.
        if (state) {
            //防丢开启
            byte[] data = ProtocolWriter.writeForPreventLostSetting((byte) 2);
            myBleService.pushAntiLostTypeQueue(data, 1);
        } else {
            //防丢关闭
            byte[] data = ProtocolWriter.writeForPreventLostSetting((byte) 0);
            myBleService.pushAntiLostTypeQueue(data, 1);
        }
    }

    @Subscribe
    public void onFindBandData(FindBandData data){
         // Only a result of 0x00 enables the find button again; any other result leaves it
         // disabled until a later zero result arrives.
         if (data.getResult()==0x00){
             findtxt.setClickable(true);
         }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
