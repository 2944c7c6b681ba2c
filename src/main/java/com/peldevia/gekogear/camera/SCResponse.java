package com.peldevia.gekogear.camera;

/**
 * One reply of the camera's command channel. The body is kept as given, so text that is not XML
 * (for example "isRecoed") gives state code -1 and no value.
 */
public class SCResponse {
    private final String mData;

    public SCResponse(String data) {
        mData = data;
    }

    /**
     * The reply's &lt;Status&gt;: 0 means the camera accepted the command.
     */
    public int getStateCode() {
        return SCUtils.str2Int(SCUtils.subStr(mData, "<Status>", "</Status>"));
    }

    public String getValue() {
        return SCUtils.subStr(mData, "<Value>", "</Value>");
    }

    public boolean isSuccess() {
        return getStateCode() == 0;
    }
}
