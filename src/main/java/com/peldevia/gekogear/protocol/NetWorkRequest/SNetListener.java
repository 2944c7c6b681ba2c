package com.peldevia.gekogear.protocol.NetWorkRequest;

/**
 * The parsed reply of an SNetWorkRequest, on the main thread.
 */
public interface SNetListener<T> {
    void onResponse(T response);
}
