package com.peldevia.gekogear.camera.cmd;

/**
 * The raw body of a blocking command's reply.
 */
public class LYCamResponse {
    private final String mData;

    public LYCamResponse(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
