/*
 * Runs Facebook login through the SDK's shared LoginManager and reports the outcome through one
 * callback per instance. The constructor creates a CallbackManager and registers the callback on
 * it, and login() opens the Facebook login with the public_profile read permission. The hosting
 * screen must pass its onActivityResult to getCallbackManager() for the callback to fire. Success
 * broadcasts the token and the user id, while cancel and error only show a toast. clear() drops
 * the shared instance, so the next getInstance builds a new one with its own registration.
 */
package com.zalderia.health.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalderia.health.R;

import java.util.Arrays;

/**
 * Wraps Facebook login; the result goes out as a broadcast to this app, not as a return value.
 */
public class FaceBookLogin {

    public static FaceBookLogin faceBookLogin; // Facebook登录

    private Activity context;
    private CallbackManager callbackManager;

    // 单例模式
    public static FaceBookLogin getInstance(Activity context) {
        // A later call with another Activity gets the existing instance, still tied to the first
        // Activity, until clear() runs.
        if (faceBookLogin == null)
            faceBookLogin = new FaceBookLogin(context);
        return faceBookLogin;
    }

    private FaceBookLogin(Activity context) {
        this.context = context;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Intent intent = new Intent("com.login.facebook").putExtra("accessToken", loginResult.getAccessToken().getToken())
                        .putExtra("openID", loginResult.getAccessToken().getUserId());
                // Limits delivery to receivers in this app's package.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, R.string.authorization_cancle, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(context, R.string.authorization_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Facebook登录
    public void login() {
        if (context == null) {
            clear();
            return;
        }
        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile"));
    }

    /**
     * The results of the other request codes of the login screen are handed to it.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void clear() {
        faceBookLogin = null;
    }
}
