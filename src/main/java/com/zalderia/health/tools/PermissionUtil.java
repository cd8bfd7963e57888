/*
 * Starts the system's application-details settings screen for this package, where the user can
 * grant permissions by hand; the package URI names which app to show.
 */
package com.zalderia.health.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system page of this app's permissions.
 */
public class PermissionUtil {

    public static void gotoPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
