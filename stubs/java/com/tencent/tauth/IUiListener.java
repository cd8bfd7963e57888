package com.tencent.tauth;

/**
 * Stand-in for the QQ Connect SDK's answer listener (a sign-in service, not rebuilt).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
