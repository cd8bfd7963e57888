package com.zalderia.health.tools;

import android.content.Context;

import java.util.UUID;

/**
 * An id of this installation, made once and kept.
 */
public class UUIDUtils {

    public static String generateUUID(Context context) {
        String uuid = Tools.readString("uuid", context, null);
        if (uuid == null) {
            // 32 hex digits, made on the first call and kept under "uuid" in Tools' settings until
            // app data is cleared.
            uuid = UUID.randomUUID().toString().replace("-", "");
            Tools.saveString("uuid", uuid, context);
        }
        return uuid;
    }
}
