package com.peldevia.gekogear.camera.cmd;

import com.peldevia.gekogear.camera.DriveRecorder;

/**
 * A file on the camera's card as the media list (3015) gives it; sorts newest first.
 */
public class MediaModel implements Comparable<MediaModel> {
    private String model;
    private String name;
    private String timecode;
    private String path;
    private String size;
    private String time;
    private boolean downloaded;

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimecode() {
        return timecode;
    }

    public void setTimecode(String timecode) {
        this.timecode = timecode;
    }

    /**
     * The file's URL on the camera.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getThumbUrl() {
        return path + DriveRecorder.THUMB_SUFFIX;
    }

    /**
     * By time ("yyyy/MM/dd HH:mm:ss", which sorts as text), newest first, then by name.
     */
    @Override
    public int compareTo(MediaModel another) {
        int byTime = String.valueOf(another.time).compareTo(String.valueOf(time));
        return byTime != 0 ? byTime : String.valueOf(another.name).compareTo(String.valueOf(name));
    }
}
