/*
 * Lists every permission the app's manifest requests, each marked as granted or denied. A button
 * opens the system settings page for this app. The list is rebuilt in onResume, so returning from
 * settings shows any change made there. Each name is cut to the part after its last dot, so
 * "android.permission.CAMERA" is shown as "CAMERA".
 */
package com.zalderia.health.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

/**
 * 权限设置: the permissions the app asks for, each with whether it is allowed, and a button to
 * the app's page in the system settings.
 */
public class PermissionActivity extends BaseActivity {
    private TextView tv_permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        changeTitle(getString(R.string.authority));
        showBack();
        tv_permissions = findViewById(R.id.tv_permissions);
        // The "package:" Uri with this app's name is what makes the settings screen open this
        // app's details page.
        findViewById(R.id.btn_permission_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The text is built fresh on every resume, so it never keeps lines from an earlier pass.
        StringBuilder text = new StringBuilder();
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : info.requestedPermissions) {
                // Checked at runtime, so a permission revoked in settings shows as denied.
                boolean granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
                text.append(permission.substring(permission.lastIndexOf('.') + 1)).append(": ")
                        .append(getString(granted ? R.string.permission_granted : R.string.permission_denied)).append('\n');
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The exception's message is shown in place of the list.
            text.append(e.getMessage());
        }
        tv_permissions.setText(text);
    }
}
