package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account (a sign-in service, not rebuilt): the user's id, and the
 * id token when the app asked for one.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
