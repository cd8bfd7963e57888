/*
 * Asks for Android runtime permissions through the AndPermission library and reports the result to
 * a PermissionListener. Both overloads work the same way; they differ only in taking single
 * permissions or groups. On SDK 22 or lower, or when every permission is already held, onSuccess
 * runs at once on the calling thread. Otherwise a request starts, and the grant or denial is later
 * passed to onSuccess or onFailed with the context the caller gave.
 */
package com.zalderia.health.setting.camera;

import android.content.Context;
import android.os.Build;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class PermissionUtils {
    public static void applicationPermissions(final Context context, final PermissionListener listener, String... permissions) {
        // Runtime permissions exist only from SDK 23, so older versions report success without
        // asking.
        if (Build.VERSION.SDK_INT > 22) {
            if (!AndPermission.hasPermissions(context, permissions)) {
                AndPermission.with(context)
                        .runtime()
                        .permission(permissions)
                        .rationale(new Rationale<List<String>>() {
                            @Override
                            public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                                // No rationale is shown: the executor resumes the pending request
                                // straight away.
                                executor.execute();
                            }
                        })
                        .onGranted(list -> listener.onSuccess(context))
                        .onDenied(list -> listener.onFailed(context))
                        .start();
            } else {
                listener.onSuccess(context);
            }
        } else {
            listener.onSuccess(context);
        }
    }

    /**
     * This overload takes permission groups rather than single permissions, and only asks on SDK
     * above 22, as the other one does.
     */
    public static void applicationPermissions(final Context context, final PermissionListener listener, String[]... permissions) {
        if (Build.VERSION.SDK_INT > 22) {

            if (!AndPermission.hasPermissions(context, permissions)) {
                AndPermission.with(context)
                        .runtime()
                        .permission(permissions)
                        .rationale(new Rationale<List<String>>() {
                            @Override
                            public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                                executor.execute();
                            }
                        })
                        .onGranted(list -> listener.onSuccess(context))
                        .onDenied(list -> listener.onFailed(context))
                        .start();
            } else {
                listener.onSuccess(context);
            }

        } else {
            listener.onSuccess(context);
        }
    }

    /**
     * The context handed to either method is the one passed to applicationPermissions, not the one
     * the library passes to its own callbacks.
     */
    public interface PermissionListener {
        void onSuccess(Context context);

        void onFailed(Context context);
    }
}
