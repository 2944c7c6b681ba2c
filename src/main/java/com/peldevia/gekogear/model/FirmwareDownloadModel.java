package com.peldevia.gekogear.model;

/**
 * A firmware file to download: where from, its MD5 hash, and what it is for.
 */
public class FirmwareDownloadModel {
    public String remoteUrl;
    public String hash;
    public String version;
    public String fileName;
    public String cameraModel;
}
