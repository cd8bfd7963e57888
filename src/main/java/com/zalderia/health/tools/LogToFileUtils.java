package com.zalderia.health.tools;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log file (MeCareLog.txt in external storage) that the feedback mail carries: each
 * start of the app is written to it.
 */
public class LogToFileUtils {
    private static final String TAG = "LogToFileUtils";
    private static String logFile;

    public static void init(Context context) {
        // The path is set here; write is only called after it.
        logFile = Environment.getExternalStorageDirectory().getPath() + "/MeCareLog.txt";
        write("start " + context.getPackageName() + " " + Tools.getAppInfo(context) + ", Android "
                + Build.VERSION.RELEASE + ", " + Build.MODEL);
    }

    private static void write(String msg) {
        // A new formatter each call, as SimpleDateFormat is not thread-safe; Locale.US keeps the
        // digits western.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg + "\n";
        // Appends, so the file grows with every start; a failed write is only logged.
        try (FileWriter w = new FileWriter(logFile, true)) {
            w.write(line);
        } catch (IOException e) {
            Log.d(TAG, "no log file: " + e.getMessage());
        }
    }
}
