package com.zalderia.health.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the sign-in page of a sign-in service (QQ, Weibo, Facebook, Google; services,
 * not rebuilt). The SDK stand-ins open it for a result, as their SDKs open the service's own page;
 * it answers at once as the service does for the phone's user who signs in: RESULT_OK with what it
 * was asked (the extras of its intent), a new access token and that user's id at the service,
 * which stays the same from one sign-in to the next.
 */
public class SignInActivity extends Activity {
    private static final String TAG = "SignInActivity";
    public static final String SERVICE = "service";
    public static final String TOKEN = "token";
    public static final String UID = "uid";

    /**
     * The intent that opens the sign-in page of a service.
     */
    public static Intent intent(Context context, String service) {
        return new Intent(context, SignInActivity.class).putExtra(SERVICE, service);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String service = getIntent().getStringExtra(SERVICE);
        SharedPreferences users = getSharedPreferences("signin_standin", MODE_PRIVATE);
        String uid = users.getString(service, null);
        if (uid == null) {
            uid = service + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            users.edit().putString(service, uid).apply();
        }
        Log.d(TAG, service + ": signed in as " + uid);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()).putExtra(TOKEN, UUID.randomUUID().toString()).putExtra(UID, uid));
        finish();
    }
}
