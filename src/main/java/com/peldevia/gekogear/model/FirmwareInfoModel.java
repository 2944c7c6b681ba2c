package com.peldevia.gekogear.model;

/**
 * A stored firmware newer than the connected camera's.
 */
public class FirmwareInfoModel {
    public String cameraModel;
    public String cameraVersion;
    public String firmwareVersion;
    public String filePath;
}
