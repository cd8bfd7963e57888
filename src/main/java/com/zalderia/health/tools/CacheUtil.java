/*
 * Measures and empties the app's internal and external cache folders by walking each tree
 * recursively. getTotalCacheSize adds the byte lengths of every file in both trees and passes the
 * sum to getFormatSize, which scales it into a two-decimal string from KB up to TB. clearAllCache
 * deletes everything under both folders depth-first but keeps the two folders themselves.
 */
package com.zalderia.health.tools;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's cache folders (internal and external).
 */
public class CacheUtil {

    public static String getTotalCacheSize(Context context) {
        // Either folder may be null, and the external one is null when shared storage is
        // unavailable; getFolderSize counts a null folder as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    /**
     * Each subfolder is emptied before its own delete is called, because File.delete does not
     * remove a directory that still holds entries.
     */
    private static void deleteDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteDir(f);
            f.delete();
        }
    }

    private static long getFolderSize(File file) {
        File[] files = file == null ? null : file.listFiles();
        if (files == null) return 0;
        long size = 0;
        for (File f : files) {
            // Only regular file lengths add to the total; a directory's own entry adds nothing
            // beyond its contents.
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /**
     * Below 1 KB (an empty cache) gives "0KB".
     */
    static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) return "0KB";
        String[] units = {"KB", "MB", "GB", "TB"};
        int i = 0;
        // The loop stops at TB, so larger sizes stay in TB. For 5,242,880 bytes, kb is 5120, one
        // pass gives 5.0 with i at 1, and the result is "5.00MB".
        while (kb >= 1024 && i < units.length - 1) {
            kb /= 1024;
            i++;
        }
        // For 1536 bytes, kb is 1.5, and rounding half-up to two places gives "1.50KB".
        return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }
}
