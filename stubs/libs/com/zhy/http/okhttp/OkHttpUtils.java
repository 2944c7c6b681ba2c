/*
 * Stand-in for okhttputils' OkHttpUtils (com.zhy.http.okhttp), which no package registry serves. Written
 * from its caller (utils/OKHttpRequest.java: get().url().addHeader().params().build().execute(callback)):
 * builds a GET with the params as query parameters and hands it to OkHttp 2 (com.squareup.okhttp, already
 * in the build). The callback runs on the main looper: onResponse with the body of a 2xx reply, otherwise
 * onError (an IOException naming the HTTP code, or the connection failure).
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a GET from the URL, headers and parameters (query parameters in insertion order) and
 * enqueues it on one shared OkHttp 2 client, so replies arrive on OkHttp's threads. Each outcome
 * is then posted to the main looper: a 2xx body goes to onResponse, while a non-2xx code (turned
 * into an IOException "HTTP <code>") or a failed connection goes to onError with the request.
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils() {
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public GetBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public GetBuilder params(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public RequestCall build() {
            HttpUrl.Builder address = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) address.addQueryParameter(p.getKey(), p.getValue());
            Request.Builder request = new Request.Builder().url(address.build());
            for (Map.Entry<String, String> h : headers.entrySet()) request.addHeader(h.getKey(), h.getValue());
            return new RequestCall(request.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /** Sends the request on OkHttp's threads. */
        public void execute(final StringCallback callback) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    error(callback, request, e);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        final String body = response.body().string();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(body);
                            }
                        });
                    } catch (IOException e) {
                        error(callback, request, e);
                    }
                }
            });
        }
    }

    private static void error(final StringCallback callback, final Request request, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
