package com.peldevia.gekogear.camera.cmd;

import com.peldevia.gekogear.camera.SCUtils;

/**
 * A command's reply: its &lt;Status&gt; (0 = success), its &lt;Value&gt; and the whole body.
 */
public class SJCamResponse {
    private final String mSource;

    public SJCamResponse(String source) {
        mSource = source;
    }

    public boolean isSuccess() {
        return SCUtils.str2Int(SCUtils.subStr(mSource, "<Status>", "</Status>")) == 0;
    }

    public String getValue() {
        return SCUtils.subStr(mSource, "<Value>", "</Value>");
    }

    public String getSource() {
        return mSource;
    }
}
