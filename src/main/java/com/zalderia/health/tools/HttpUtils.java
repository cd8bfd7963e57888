/*
 * Runs the app's HTTP requests on one shared OkHttpClient and hands each outcome to an
 * HttpCallback on the main thread. Each public method only builds a Request (form POST, JSON POST,
 * query GET or multipart upload) and passes it to enqueue, which sends it asynchronously. For
 * server replies enqueue reads the body as a JSON object and branches on its code field; a GET
 * reply skips that step and is handed on whole. Network errors, HTTP errors, missing bodies and
 * unparsable replies all reach the callback as null.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求: the app's calls to its server. Every reply is handed to the callback on the main
 * thread: the whole JSON text when the server's "code" is 0, and null when the request failed or
 * the server answered with another code (its message is then shown).
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    /**
     * The server's code for "no such user".
     */
    public static final int CODE_NO_USER = 1002;
    /**
     * The flag of the guest login: an unknown user is answered with "1", so that the caller
     * registers the guest.
     */
    private static final int FLAG_GUEST_LOGIN = 100;

    /**
     * Content type of the body sent by postJsonMsgAsynHttp, declaring UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created by the first getInstance call; the synchronized getter keeps it to a single
     * instance, so all requests share one client and its connections.
     */
    private static HttpUtils httpUtils;
    private final OkHttpClient client;

    public interface HttpCallback {
        void onSuccess(String result);
    }

    private HttpUtils() {
        // Each of the three limits is 30 seconds; a request stalled past one ends in onFailure and
        // the callback receives null.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    /**
     * POST of a form; null values are left out.
     */
    public void postMsgAsynHttp(Context context, String url, Map<String, ?> params, HttpCallback callback) {
        // Flag 0 matches no special case in enqueue, so only a code of 0 counts as success.
        postMsgAsynHttp(0, context, url, params, callback);
    }

    public void postMsgAsynHttp(int flag, Context context, String url, Map<String, ?> params, HttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Pairs with a null key or value are skipped; the rest are sent as text through
                // String.valueOf, so an Integer 5 becomes "5".
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        enqueue(flag, context, new Request.Builder().url(url).post(body.build()), true, callback);
    }

    /**
     * POST of a JSON body.
     */
    public void postJsonMsgAsynHttp(Context context, String url, String json, HttpCallback callback) {
        enqueue(0, context, new Request.Builder().url(url).post(RequestBody.create(JSON, json)), true, callback);
    }

    /**
     * GET with the params added to the query; the reply is not a server envelope, so the whole
     * body is handed on.
     */
    public void getMsgAsynHttp(Context context, String url, Map<String, ?> params, HttpCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse gives null for text that is not a valid http or https URL; the callback
        // then gets null and no request is made.
        if (httpUrl == null) {
            deliver(callback, null);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        // Envelope false: any successful body is delivered as is, with no code check and no
        // message toast.
        enqueue(0, context, new Request.Builder().url(builder.build()).get(), false, callback);
    }

    /**
     * Multipart POST of one file under fileField, with the signed-in user's token.
     */
    public void upload(Context context, String url, String fileField, File file, HttpCallback callback) {
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", String.valueOf(SPUtils.get(context, "token", "")))
                .addFormDataPart(fileField, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        enqueue(0, context, new Request.Builder().url(url).post(body), true, callback);
    }

    private void enqueue(final int flag, final Context context, Request.Builder request, final boolean envelope, final HttpCallback callback) {
        // Only the application context is kept by the callback below; a null context just means
        // server messages are not shown.
        final Context appContext = context == null ? null : context.getApplicationContext();
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "request failed: " + call.request().url() + " " + e);
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string before close releases the connection;
                // isSuccessful reads only the status code, so it still works after close.
                String body = response.body() == null ? null : response.body().string();
                response.close();
                if (!response.isSuccessful() || body == null) {
                    Log.d(TAG, "request failed: " + call.request().url() + " " + response.code());
                    deliver(callback, null);
                    return;
                }
                if (!envelope) {
                    deliver(callback, body);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    // A reply without a code field counts as 0. Example: {"code":1002} with flag
                    // 100 delivers "1"; with flag 0 it shows the message and delivers null.
                    int code = json.optInt("code", 0);
                    if (code == 0) {
                        deliver(callback, body);
                    } else if (flag == FLAG_GUEST_LOGIN && code == CODE_NO_USER) {
                        deliver(callback, "1");
                    } else {
                        Log.d(TAG, call.request().url() + " answered " + code);
                        showMessage(appContext, json.optString("message"));
                        deliver(callback, null);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "not a server reply: " + call.request().url());
                    deliver(callback, null);
                }
            }
        });
    }

    private static void deliver(final HttpCallback callback, final String result) {
        if (callback == null) {
            return;
        }
        // OkHttp runs its callbacks on its own worker threads; posting to the main looper lets
        // onSuccess touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void showMessage(final Context context, final String message) {
        // An empty or missing message shows nothing, though null is still delivered.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
