package com.zalderia.health.login.google;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.zalderia.health.R;

/**
 * Wraps Google sign-in; the result goes out as a broadcast to this app, not as a return value.
 */
public class GoogleLogin {

    public static GoogleLogin googleLogin; // Google登录

    private Activity context;

    // 单例模式
    public static GoogleLogin getInstance(Activity context) {
        // The first caller's Activity is kept. Later calls ignore their argument until clear()
        // runs.
        if (googleLogin == null)
            googleLogin = new GoogleLogin(context);
        return googleLogin;
    }

    private GoogleLogin(Activity context) {
        this.context = context;
    }

    /**
     * Opens the sign-in page for a result under requestCode, asking for an id token for the
     * server whose client id is given.
     */
    public void login(String clientId, int requestCode) {
        if (context == null) {
            clear();
            return;
        }
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        // The result arrives in the Activity's onActivityResult, which must pass it to callBack
        // together with this requestCode.
        context.startActivityForResult(GoogleSignIn.getClient(context, options).getSignInIntent(), requestCode);
    }

    /**
     * @see Activity#onActivityResult
     */
    public void callBack(int requestCode, Intent data, int code) {
        // code is the request code that was given to login. Results for any other request are
        // ignored.
        if (requestCode != code || context == null) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // A cancelled sign-in and a failed one both show authorization_failed.
        if (!result.isSuccess()) {
            Toast.makeText(context, R.string.authorization_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        // Receivers read the token under "accessToken" and the user id under "openID".
        Intent intent = new Intent("com.login.google").putExtra("accessToken", account.getIdToken())
                .putExtra("openID", account.getId());
        // The id token, not an access token, is the value sent under "accessToken".
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Also resets the singleton, so the next getInstance rebuilds everything.
     */
    public void clear() {
        googleLogin = null;
    }
}
