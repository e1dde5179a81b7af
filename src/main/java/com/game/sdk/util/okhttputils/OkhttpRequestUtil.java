/*
 * Sends requests to the TTW_SERVER address joined with a relative path, through one shared
 * OkHttpClient, and hands each outcome to a TCallback on the main thread. get carries the params
 * in the query string, post carries them in a form body, and send runs the call in the background.
 * A failure arrives as onFaild(-1, message); any response, whatever its HTTP status, goes to
 * TCallback.onResponse for parsing.
 */
package com.game.sdk.util.okhttputils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.game.sdk.util.Util;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Requests to the SDK's server; the answer reaches the callback on the main thread. */
public class OkhttpRequestUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public static <T> void get(Context context, String url, Map<String, Object> params, TCallback<T> callback) {
        HttpUrl.Builder builder = HttpUrl.get(Util.getServerUrl(context, url)).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // String.valueOf turns each value into text, so a null value is sent as the word null.
            builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        send(new Request.Builder().url(builder.build()).build(), callback);
    }

    public static <T> void post(Context context, String url, Map<String, Object> params, TCallback<T> callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            body.add(param.getKey(), String.valueOf(param.getValue()));
        }
        send(new Request.Builder().url(Util.getServerUrl(context, url)).post(body.build()).build(), callback);
    }

    private static <T> void send(Request request, final TCallback<T> callback) {
        // The handler is bound to the main looper, so both callbacks run on the UI thread whatever
        // thread OkHttp answers on.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFaild(-1, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    // A body that can't be read is reported like a network failure, with code -1.
                    onFailure(call, e);
                    return;
                } finally {
                    // Closing in finally frees the response on both the read and the failure path.
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(body);
                    }
                });
            }
        });
    }
}
