package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's auth settings (a sign-in service, not rebuilt).
 */
public class AuthInfo {
    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        // redirectUrl and scope are dropped, unlike the real AuthInfo.
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
