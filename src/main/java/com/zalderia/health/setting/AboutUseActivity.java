/*
 * Runs the about screen: it shows the app's version name and the current cache size, and routes
 * taps on five rows to firmware recovery, firmware update, an app update check, cache clearing and
 * the protocol screen. onCreate styles the bars, then init finds the views and setListener wires a
 * click handler whose switch on the view id picks the action. The cache-size label is filled in
 * onResume and again after a confirmed clear, both from CacheUtil.getTotalCacheSize.
 */
package com.zalderia.health.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.login.ProtocolActivity;
import com.zalderia.health.tools.CacheUtil;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UpdateVersionService;

import java.io.File;

public class AboutUseActivity extends BaseActivity {

    /**
     * Cache-size label, found in init and written in onResume and in the clear-confirm handler, so
     * init must run before either of them.
     */
    private TextView tv_clear_cache_size;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abouta);
        // When NetTools.isMecare() is true the bars get dark icons through ImmersionBar; otherwise
        // Tools.setBarColor colors the view with id view.
        if(NetTools.isMecare()){
            ImmersionBar.with(this).statusBarDarkFont(true,0.2f).navigationBarDarkIcon(true,0.2f).init();
        }else {
            Tools.setBarColor(this,findViewById(R.id.view));
        }
        init();
        setListener();
    }

    private void init() {
        changeTitle(getString(R.string.about_us));
        showBack();
        TextView txt = findViewById(R.id.findtxt);
        txt.setText(getAppInfo());
        tv_clear_cache_size = findViewById(R.id.tv_clear_cache_size);
    }

    private void setListener() {
        // Each row gets its own OnClickListenerImpl instance; the class keeps no state, so
        // separate instances act the same as a shared one.
        findViewById(R.id.restore).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.ll_dfu).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.about_app_version).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.ll_clear_cache).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_protocal).setOnClickListener(new OnClickListenerImpl());
    }

    private class OnClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.restore:  //最新固件
                    // Recovery opens only if Tools.getFilePath returns a path and a file exists
                    // there; a null path and a missing file both end in the same no-firmware
                    // toast.
                    String filePath1 = Tools.getFilePath(AboutUseActivity.this);
                    if (filePath1 != null) {
                        File updaeFile = new File(filePath1);
                        if (updaeFile != null && updaeFile.exists()) {
                            Intent intent1 = new Intent(AboutUseActivity.this, RecoveryActivity.class);
                            startActivity(intent1);
                            return;
                        }
                        Toast.makeText(AboutUseActivity.this, getString(R.string.no_device_soft), Toast.LENGTH_SHORT).show();//提示手环没有最新固件
                    } else {
                        Toast.makeText(AboutUseActivity.this, getString(R.string.no_device_soft), Toast.LENGTH_SHORT).show();//提示手环没有最新固件
                    }

                    break;
                case R.id.ll_dfu: //升级固件
                    Intent intent2 = new Intent(AboutUseActivity.this, SoftUpdateActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.about_app_version:
                    checkedVersion();
                    break;
                case R.id.ll_clear_cache:
                    // This is a plain string comparison with the text CacheUtil returns, so the
                    // dialog is skipped only when an empty cache is formatted exactly as 0KB.
                    if("0KB".equals(CacheUtil.getTotalCacheSize(AboutUseActivity.this))){
                        Toast.makeText(AboutUseActivity.this,getString(R.string.clear_cache_no_data),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showDialog();
                    break;
                case R.id.tv_protocal: //用户协议
                    Intent intent3 = new Intent(AboutUseActivity.this, ProtocolActivity.class);
                    startActivity(intent3);
                    break;
            }
        }
    }

    /**
     * 检查版本更新
     */
    private void checkedVersion() {
        UpdateVersionService.getInstance().checkUpdate(NetTools.UPDATEVERSIONURL, this, true);
    }

    /**
     * Reads the versionName of this app's own package with no flags; init puts the result straight
     * into the findtxt label.
     */
    private String getAppInfo() {
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;

            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when the package info cannot be read; a null versionName is returned as
        // is from the try block.
        return "1.0";
    }
    private void showDialog(){
        AlertDialog.Builder builder;
        View view= LayoutInflater.from(this).inflate(R.layout.dialog_view,null);
        ((TextView)view.findViewById(R.id.dialog_title)).setText(getString(R.string.clear_cache_title));
        ((TextView)view.findViewById(R.id.dialog_content)).setText(getString(R.string.clear_cache_content));
        // Builds an empty dialog with the loading_dialog style; its body comes from the inflated
        // dialog_view layout, not from builder content.
        builder = new AlertDialog.Builder(this, R.style.loading_dialog);
        final AlertDialog dialog = builder.create();
        // A touch outside the dialog does not close it, so the user answers through its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The custom view is set after show(), because showing an AlertDialog installs its default
        // layout on the window, which setContentView then replaces.
        if (dialog.getWindow() == null) return;
        dialog.getWindow().setContentView(view);
        view.findViewById(R.id.dialog_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears first, then reads the size again, so the label shows what is left after
                // clearing.
                CacheUtil.clearAllCache(AboutUseActivity.this);
                tv_clear_cache_size.setText(CacheUtil.getTotalCacheSize(AboutUseActivity.this));
                dialog.dismiss();
                Toast.makeText(AboutUseActivity.this,getString(R.string.clear_cache_success),Toast.LENGTH_SHORT).show();
            }
        });
        view.findViewById(R.id.dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    //填充显示缓存大小
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the label is recomputed each time rather than
        // kept from the first display.
        tv_clear_cache_size.setText(CacheUtil.getTotalCacheSize(this));

    }
}
