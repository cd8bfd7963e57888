package com.zalderia.health.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Folders and file paths of the avatar crop.
 */
public class FileUtil {

    /**
     * Makes the folder when missing and gives its path.
     */
    public static String checkDirPath(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) dir.mkdirs();
        return dirPath;
    }

    /**
     * The file path behind a file or media content uri, or null.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        // A uri without a scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return uri.getPath();
        String path = null;
        // Other uris are asked for the DATA column; no row gives null.
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) path = c.getString(0);
            c.close();
        }
        return path;
    }
}
