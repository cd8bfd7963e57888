/*
 * Drives the skin colour screen: it lists six colour swatches and, when Save is pressed, sends the
 * chosen one through the shared BLE service. The Save button checks BleHandler.iscon before
 * anything is queued. sentIndex links the send to the reply: unitsave() sets it, and both reply
 * paths read it. Replies come through SubObserver while the screen is between onStart and onStop,
 * and through EventBus between onCreate and onDestroy.
 */
package com.zalderia.health.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.SkinSelectAdapter;
import com.zalderia.health.event.SkinColorData;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.write.ProtocolWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Skin colour picker. Six rows map by index to colour bytes 0..5. The device reply arrives both
 * through the Observer callback and through the SkinColorData event; the first one to confirm
 * saves the colour sent and finishes.
 */
public class SkinSelectActivity extends BaseActivity implements Observer {
    ListView listview;
    SkinSelectAdapter skinSelectAdapter;
    private MyBleService myBleService;
    /** The index of the colour sent last. */
    int sentIndex = -1;
    @Override
    public void update(Observable observable, Object data) {
        // data is treated as a Map with a key entry; only key 1 is handled, and it carries a raw
        // frame under smsg.
        Map dataMap = (Map) data;
        // parseInt throws if "key" is missing or not numeric.
        int key = Integer.parseInt(dataMap.get("key").toString());
        if(key == 1){
            byte[] smsg = (byte[]) dataMap.get("smsg");
            // Only frames whose first two bytes are 0x01 then 0x15 are handled here. Byte 4 holds
            // the result, with 0x00 meaning accepted, so a frame shorter than five bytes throws on
            // that read.
            if(smsg[0] == 0x01 && smsg[1] == 0x15){
                if(smsg[4] == 0x00){
                    Tools.showAlert3(this,getString(R.string.save_success));
                    Tools.saveInt("skincolor",sentIndex,_context);
                    setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    Tools.showAlert3(this,getString(R.string.save_failed));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Observer registration spans onStart to onStop. Frames arriving while the screen is
        // hidden reach only the EventBus path.
        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SubObserver.getInstance().delObs(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_select);
        EventBus.getDefault().register(this);
        myBleService = MyBleService.getInstance();
        changeTitle(getString(R.string.skin_color));
        _context  = this;
        if(NetTools.isMecare()){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        }else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        showBack();
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                // The return value is unused; the connection check reads the static
                // BleHandler.iscon flag.
                BleHandler.getInstance(SkinSelectActivity.this);
                if(BleHandler.iscon) {
                    unitsave();
                }else{
                    Tools.showAlert3(SkinSelectActivity.this,getString(R.string.please_connect_the_device));
                }
            }
        });
        listview  = findViewById(R.id.listview);
        // Drawable order defines the byte sent: the first swatch sends 0 and the sixth sends 5.
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.skin_color_01);
        list.add(R.drawable.skin_color_02);
        list.add(R.drawable.skin_color_03);
        list.add(R.drawable.skin_color_04);
        list.add(R.drawable.skin_color_05);
        list.add(R.drawable.skin_color_06);
        skinSelectAdapter = new SkinSelectAdapter(_context, list);
        listview.setAdapter(skinSelectAdapter);
        listview.setOnItemClickListener(skinSelectAdapter);
    }

    public void unitsave() {
        // sentIndex is set before the switch. Saving with nothing chosen leaves it at -1 and only
        // shows the toast, with no command queued.
        sentIndex = skinSelectAdapter.select1;
        switch (sentIndex) {
            case -1:
                Toast.makeText(SkinSelectActivity.this, R.string._notset, Toast.LENGTH_LONG).show();
                break;
            case 0:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 0));
                break;
            case 1:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 1));
                break;
            case 2:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 2));
                break;
            case 3:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 3));
                break;
            case 4:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 4));
                break;
            case 5:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 5));
                break;
        }
    }

    @Subscribe
    public void onSkinColorData(SkinColorData event){
        // Ignores a reply once finish() has been called, for example after the Observer path has
        // already saved and closed the screen.
        if(isFinishing())return;
        if(event.getResult() == 0){
            Tools.showAlert3(this,getString(R.string.save_success));
            // The stored value is the adapter index sent, 0..5, which equals the byte sent to the
            // device.
            Tools.saveInt("skincolor",sentIndex,_context);
            setResult(Activity.RESULT_OK);
            finish();
        }else{
            Tools.showAlert3(this,getString(R.string.save_failed));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
