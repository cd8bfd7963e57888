package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's auth error (a sign-in service, not rebuilt).
 */
public class WbConnectErrorMessage {
    private final String errorMessage;

    public WbConnectErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
