package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the okhttp3 wrapper's callback: parseNetworkResponse runs off the main thread,
 * the other methods on it.
 */
public abstract class Callback<T> {

    public void onBefore(Request request) {
    }

    public void inProgress(float progress, long total) {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
