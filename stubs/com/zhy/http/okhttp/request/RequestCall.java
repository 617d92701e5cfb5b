package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the okhttp3 wrapper's call: runs the request with okhttp3, parses the response
 * off the main thread and posts onBefore, onError and onResponse to the main thread.
 */
public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        // Needs a non-null callback and posts onBefore to the main thread, unlike the okhttp
        // wrapper library, which accepts null and calls onBefore directly.
        OkHttpUtils.runOnMain(() -> callback.onBefore(request));
        OkHttpUtils.getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkHttpUtils.runOnMain(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    T result = callback.parseNetworkResponse(response);
                    OkHttpUtils.runOnMain(() -> callback.onResponse(result));
                } catch (Exception e) {
                    OkHttpUtils.runOnMain(() -> callback.onError(call, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
