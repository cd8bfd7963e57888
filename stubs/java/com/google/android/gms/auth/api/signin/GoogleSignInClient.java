package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.zalderia.health.standin.SignInActivity;

/**
 * Stand-in for Google Sign-In's client (a sign-in service, not rebuilt): gives the intent of the
 * service's sign-in page.
 */
public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return SignInActivity.intent(activity, "google").putExtra(GoogleSignInApi.ID_TOKEN, options.serverClientId != null);
    }
}
