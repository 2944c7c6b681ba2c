/*
 * Stand-in for okhttputils' StringCallback (com.zhy.http.okhttp.callback), which no package registry serves.
 * Written from its caller (utils/OKHttpRequest.java): receives, on the main looper, the body of a
 * successful reply as text, or the request and the failure.
 */
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class StringCallback {
    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(String response);
}
