package com.zalderia.health.login;

import com.zalderia.health.R;
import com.zalderia.health.tools.NetTools;

import java.util.Map;

/**
 * 忘记密码: the register form, sent to the server as a new password for the account.
 */
public class ForwodActivity extends RegisterActivity {

    @Override
    protected int titleId() {
        return R.string.reset_password;
    }

    @Override
    protected String url() {
        return NetTools.RESETPASSWORD;
    }

    @Override
    protected int successId() {
        return R.string.reset_success;
    }

    /**
     * These are the registration fields without "device", which this request does not send.
     */
    @Override
    protected Map<String, String> form(String username, String password, String code) {
        Map<String, String> map = super.form(username, password, code);
        // super.form builds a new HashMap on every call, so removing the key here never affects
        // registration.
        map.remove("device");
        return map;
    }
}
