package com.peldevia.gekogear.camera.cmd;

import com.peldevia.gekogear.utils.HostSetting;
import com.peldevia.gekogear.utils.LogEx;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sends a bare command (GET /?custom=1&cmd=N) to the camera, blocking or with a listener. The
 * listener is called on OkHttp's thread.
 */
public class LYCameraProtocol {
    private static final String CMD_URL = "http://192.168.1.254/?custom=1&cmd=";

    private final OkHttpClient mHttpClient = new OkHttpClient();

    private Request request(int cmd) {
        return new Request.Builder().url(HostSetting.url(CMD_URL + cmd)).build();
    }

    /**
     * Blocking: the reply, or null when the camera does not answer or answers with an error.
     */
    public LYCamResponse sendCmd(int cmd) {
        try {
            Response response = mHttpClient.newCall(request(cmd)).execute();
            if (response.isSuccessful()) {
                return new LYCamResponse(response.body().string());
            }
        } catch (IOException e) {
            LogEx.logE(e);
        }
        return null;
    }

    public void sendCmd(int cmd, final SJCamResponseListener<SJCamResponse> listener) {
        mHttpClient.newCall(request(cmd)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onResponseError();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    listener.onResponseSuccess(new SJCamResponse(response.body().string()));
                } else {
                    listener.onResponseError();
                }
            }
        });
    }
}
