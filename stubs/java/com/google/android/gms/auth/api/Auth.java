package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.zalderia.health.standin.SignInActivity;

/**
 * Stand-in for Google Sign-In's entry point (a sign-in service, not rebuilt): reads the answer of
 * the sign-in page.
 */
public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // Builds the account from the app's own sign-in page's extras, not Google's Play
            // services result.
            if (data == null || data.getStringExtra(SignInActivity.UID) == null) {
                return new GoogleSignInResult(null);
            }
            String idToken = data.getBooleanExtra(GoogleSignInApi.ID_TOKEN, false) ? data.getStringExtra(SignInActivity.TOKEN) : null;
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(SignInActivity.UID), idToken));
        }
    };

    private Auth() {
    }
}
