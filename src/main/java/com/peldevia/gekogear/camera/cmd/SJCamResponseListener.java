package com.peldevia.gekogear.camera.cmd;

/**
 * Result of an asynchronous camera command.
 */
public interface SJCamResponseListener<T> {
    void onResponseSuccess(T response);

    void onResponseError();
}
