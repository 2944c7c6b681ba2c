package com.peldevia.gekogear.model;

/**
 * The firmware server's reply (read by gson), also stored by FirmwareUpdateHelper.
 */
public class FirmwareModel {
    public String firmware_model;
    public String firmware_version;
    public String download_url;
    public String hash;
    public String file_name;

    public String getVersion() {
        return firmware_version;
    }

    public String getDownloadUrl() {
        return download_url;
    }

    public String getHash() {
        return hash;
    }

    public String getFileName() {
        return file_name;
    }
}
