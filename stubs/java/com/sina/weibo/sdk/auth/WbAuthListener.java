package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's auth listener (a sign-in service, not rebuilt).
 */
public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
