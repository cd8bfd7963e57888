/*
 * Lets the user view and change an SOS phone number kept in shared preferences under the key
 * "phoneNumber". On creation the activity loads the stored number into the edit field, then wires
 * a title-bar save action that writes the trimmed text back, shows a toast and closes the screen.
 * A text watcher shows that save action only while the input is worth saving.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.ToastUtil;
import com.zalderia.health.tools.Tools;

public class SosActivity extends BaseActivity {
    private EditText ed_sos_phone_number;
    /**
     * Value loaded when the screen opened; the watcher compares edits against it.
     */
    private String phone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);
        changeTitle(getString(R.string.sos));
        // initViews must run first, since the listeners use ed_sos_phone_number, which is still
        // null before it.
        initViews();
        initListeners();
    }

    private void initViews() {
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        } else
            Tools.setBarColor(this, findViewById(R.id.view));
        showBack();

        ed_sos_phone_number = findViewById(R.id.ed_sos_phone_number);
        // Defaults to an empty string when nothing is stored, so the field starts empty.
        phone_number = (String) SPUtils.get(this, "phoneNumber", "");
        ed_sos_phone_number.setText(phone_number);
    }

    private void initListeners() {
        showRightText(getString(R.string.save), new MyOnClickListener() {
            public void onClick(View view) {
                SPUtils.put(SosActivity.this, "phoneNumber", ed_sos_phone_number.getEditableText().toString().trim());
                ToastUtil.getInstance(SosActivity.this).showToast(getString(R.string.modify_success));
                finish();
            }
        });

        ed_sos_phone_number.addTextChangedListener(new TextWatcher() {
            // Only offer saving when the number is non-empty and differs from the stored one
            public void afterTextChanged(Editable editable) {
                String str = editable.toString().trim();
                // The comparison uses trimmed text, so with "110" stored, typing "110 " hides the
                // save action, and so does blank input.
                if (!str.equals(phone_number) && !"".equals(str)) {
                    showRightText();
                    return;
                }
                closeRightText();
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

        });
    }

}
