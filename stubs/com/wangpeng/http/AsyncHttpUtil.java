package com.wangpeng.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Stand-in for a small wrapper around loopj's asynchronous HTTP client: hands each GET on to
 * loopj's AsyncHttpClient.
 */
public class AsyncHttpUtil {
    public void get(String url, AsyncHttpResponseHandler handler) {
        new AsyncHttpClient().get(url, handler);
    }
}
