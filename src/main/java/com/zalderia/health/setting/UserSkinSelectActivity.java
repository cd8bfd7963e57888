/*
 * Lists six skin colour swatches, sends the chosen one to the connected device, and records it
 * locally once the device confirms. Save checks the connection and calls unitsave, which copies
 * the adapter's selection into sentIndex and queues a skin-colour write. The SkinColorData event
 * handler then stores sentIndex, returns RESULT_OK to the caller and closes the screen.
 */
package com.zalderia.health.setting;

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
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.write.ProtocolWriter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserSkinSelectActivity extends BaseActivity{
    ListView listview;

    SkinSelectAdapter skinSelectAdapter;

    private MyBleService myBleService;
    /** The index of the colour sent last. */
    int sentIndex = -1;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_select);
        EventBus.getDefault().register(this);
        myBleService = MyBleService.getInstance();
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    //状态栏字体是深色，不写默认为亮色
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true,0.2f)
                    .init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        changeTitle(getString(R.string.skin_color));
        _context=this;
        showBack();
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                BleHandler.getInstance(UserSkinSelectActivity.this);
                // Without a connection nothing is sent and an alert asks the user to connect;
                // there is no fast-click check here, so repeated taps each queue a write.
                if(BleHandler.iscon){
                    unitsave();
                }else{
                    Tools.showAlert3(UserSkinSelectActivity.this,getString(R.string.please_connect_the_device));
                }
            }
        });
        listview= findViewById(R.id.listview);
        // List order sets the index sent to the device: position 0 is skin_color_01, through
        // position 5 for skin_color_06.
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.skin_color_01);
        list.add(R.drawable.skin_color_02);
        list.add(R.drawable.skin_color_03);
        list.add(R.drawable.skin_color_04);
        list.add(R.drawable.skin_color_05);
        list.add(R.drawable.skin_color_06);
        skinSelectAdapter=new SkinSelectAdapter(_context,list);
        listview.setAdapter(skinSelectAdapter);
        listview.setOnItemClickListener(skinSelectAdapter);
    }


    public void unitsave() {

        // sentIndex takes the selection even when it is -1, so it always holds the value from the
        // latest Save tap.
        sentIndex = skinSelectAdapter.select1;
        switch (sentIndex){
            // -1 means no row is picked; a toast is shown and nothing is queued.
            case -1:
                Toast.makeText(this,R.string._notset,Toast.LENGTH_LONG).show();
                break;
            // Indices 0 to 5 are sent as the same number in one byte, e.g. the third swatch, index
            // 2, sends 0x02; any other index sends nothing.
            case 0:
                //设置肤色
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte)0x00));
                break;
            case 1:
                //设置肤色
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte)0x01));
                break;
            case 2:
                //设置肤色
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte)0x02));
                break;
            case 3:
                //设置肤色
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte)0x03));
                break;
            case 4:
                //设置肤色
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte)0x04));
                break;
            case 5:
                //设置肤色
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte)0x05));
                break;

        }

    }

    @Subscribe
    public void onSkinColorData(SkinColorData result){
        // A result of 0 counts as success; any other result shows a failure alert and keeps the
        // screen open for another try.
        switch (result.getResult()){
            case 0:
                Tools.showAlert3(UserSkinSelectActivity.this, getString(R.string.save_success));
                // The stored "skincolor" is the adapter index that was sent, whatever is selected
                // when the confirmation arrives.
                Tools.saveInt("skincolor", sentIndex,_context);
                // Tells the activity that launched this screen that a new colour was saved.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                Tools.showAlert3(UserSkinSelectActivity.this, getString(R.string.save_failed));
                break;
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the EventBus registration in onCreate; replies that arrive after this are not
        // handled here.
        EventBus.getDefault().unregister(this);
    }
}
