/*
 * Lets the user change the remark stored for one friend. The friend's id, phone and current remark
 * arrive as intent extras and fill the screen. Save posts the trimmed text, with the token saved
 * in SPUtils, to FRIENDREMARKURL.
 */
package com.zalderia.health.care;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the remark under which a friend is listed; answers RESULT_OK once the server has it, so
 * that the friend list reloads.
 */
public class ModifyRemarkActivity extends BaseActivity {

    private int userId;
    private EditText et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_remark);
        changeTitle(getString(R.string.remark));
        showBack();
        // Defaults to 0 if the extra is absent. It is sent as friendid.
        userId = getIntent().getIntExtra("userId", 0);
        ((TextView) findViewById(R.id.tv_phone)).setText(getIntent().getStringExtra("phone"));
        et_remark = findViewById(R.id.et_remark);
        et_remark.setText(getIntent().getStringExtra("remark"));
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text is sent as is, even when empty.
                saveRemark(et_remark.getText().toString().trim());
            }
        });
    }

    private void saveRemark(String remark) {
        Map<String, String> parms = new HashMap<>();
        parms.put("token", (String) SPUtils.get(this, "token", ""));
        parms.put("friendid", userId + "");
        parms.put("remark", remark);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.FRIENDREMARKURL, parms, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String Strjson) {
                // A null reply leaves the screen open with the text still there, and no result is
                // set.
                if (Strjson != null) {
                    Toast.makeText(ModifyRemarkActivity.this, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
