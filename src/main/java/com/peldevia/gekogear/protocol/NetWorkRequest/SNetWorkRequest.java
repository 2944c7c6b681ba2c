package com.peldevia.gekogear.protocol.NetWorkRequest;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.peldevia.gekogear.utils.HostSetting;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET to one of the app's servers through the Volley queue of SNetWorkProtocol. The JSON reply is
 * read by gson into T, the type the listener is declared with (for example
 * new SNetListener&lt;List&lt;CameraParamModel&gt;&gt;() {...}).
 * The code names no signing scheme for these servers, so unSign() changes nothing: every request
 * goes out unsigned.
 */
public class SNetWorkRequest<T> {
    private final SNetListener<T> mListener;
    private final Response.ErrorListener mErrorListener;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private String mUrl;
    private Object mTag;

    public SNetWorkRequest(SNetListener<T> listener, Response.ErrorListener errorListener) {
        mListener = listener;
        mErrorListener = errorListener;
    }

    public SNetWorkRequest<T> url(String url) {
        mUrl = url;
        return this;
    }

    public SNetWorkRequest<T> addParam(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public SNetWorkRequest<T> setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public SNetWorkRequest<T> unSign() {
        return this;
    }

    public void send() {
        Uri.Builder builder = Uri.parse(HostSetting.url(mUrl)).buildUpon();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        final Type type = replyType();
        Request<T> request = new Request<T>(Request.Method.GET, builder.build().toString(), mErrorListener) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    T result = new Gson().fromJson(json, type);
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                mListener.onResponse(response);
            }
        };
        request.setTag(mTag);
        SNetWorkProtocol.getRequestQueue().add(request);
    }

    /**
     * T as the listener's class declares it for SNetListener.
     */
    private Type replyType() {
        for (Type type : mListener.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == SNetListener.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}
