/*
 * Downloads a URL into a folder under external storage through one shared instance and its
 * OkHttpClient. download queues the call; the response body is streamed in 4 KB chunks to a file
 * named after the URL's last path segment, with percent progress reported whenever the length is
 * known. A connect failure, non-success status, uncreatable folder or I/O error all end in
 * onDownloadFailed. Otherwise filePath is set and onDownloadSuccess is called.
 */
package com.zalderia.health.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载: fetches a file into a folder of the external storage. The listener is called on
 * the download thread; filePath holds the file once onDownloadSuccess is called.
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    private static DownloadUtil downloadUtil;
    /**
     * One client serves every download made through get().
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * The absolute path of the last file downloaded.
     */
    public String filePath;

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param saveDir the folder under the external storage
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "download failed: " + url + " " + e);
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
                // The name is the text after the last "/": ".../fw/app.bin" gives "app.bin", and a
                // URL with no "/" gives the whole URL.
                File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
                // Try-with-resources closes the response and its stream on every path, including
                // the IOException thrown just below.
                try (Response r = response; InputStream is = r.body().byteStream()) {
                    // A non-success status or a folder that cannot be made is thrown as an
                    // IOException so that it reaches the same failure path as read errors.
                    if (!r.isSuccessful() || (!dir.isDirectory() && !dir.mkdirs())) {
                        throw new IOException("no file " + r.code());
                    }
                    // contentLength is -1 when the length is unknown; then no progress is
                    // reported.
                    long total = r.body().contentLength();
                    long sum = 0;
                    byte[] buf = new byte[4096];
                    try (OutputStream fos = new FileOutputStream(file)) {
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // Computed in long to avoid overflow on large files: 50,000 of
                                // 200,000 bytes gives 25. It is called after every chunk, so the
                                // same percent can repeat.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.d(TAG, "download failed: " + url + " " + e);
                    listener.onDownloadFailed();
                    // Returning here leaves filePath unchanged and skips the success call.
                    return;
                }
                // Set only after the inner try has closed the output stream, so the file is fully
                // written when the listener sees it.
                filePath = file.getAbsolutePath();
                listener.onDownloadSuccess();
            }
        });
    }
}
