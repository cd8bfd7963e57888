package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google Sign-In's result reader (a sign-in service, not rebuilt).
 */
public interface GoogleSignInApi {
    /**
     * The extra of the sign-in intent that asks for an id token.
     */
    String ID_TOKEN = "idTokenRequested";

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
