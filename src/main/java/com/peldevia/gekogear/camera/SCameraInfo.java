/*
 * Plain holder filled by its setters as the camera is queried; each setter stores the value it is
 * given, so the version array and the settings map are the caller's own objects and later changes
 * to them show here. Only the firmware version and the camera version can be read back.
 */
package com.peldevia.gekogear.camera;

import java.util.Map;

/**
 * What the connect sequence learned about the camera: its version lines, mode, recording state and
 * current setting values.
 */
public class SCameraInfo {
    private String mFwVersion;
    private String[] mCameraVersions;
    private String mCameraVersion;
    private int mCameraModel;
    private boolean mRecorde;
    private int mRecordetime;
    /**
     * Setting name to value as the camera reported them; null until setSettingValue is called.
     */
    private Map<String, String> mSettingValue;

    public String getFwVersion() {
        return mFwVersion;
    }

    public void setFwVersion(String fwVersion) {
        mFwVersion = fwVersion;
    }

    public void setCameraVersions(String[] cameraVersions) {
        mCameraVersions = cameraVersions;
    }

    public String getCameraVersion() {
        return mCameraVersion;
    }

    public void setCameraVersion(String cameraVersion) {
        mCameraVersion = cameraVersion;
    }

    public void setCameraModel(int cameraModel) {
        mCameraModel = cameraModel;
    }

    public void setRecorde(boolean recorde) {
        mRecorde = recorde;
    }

    public void setRecordetime(int recordetime) {
        mRecordetime = recordetime;
    }

    public void setSettingValue(Map<String, String> settingValue) {
        mSettingValue = settingValue;
    }
}
