/*
 * Holds one media file's name, path, size, time text, thumbnail, type and flags. Files order by
 * the moment parsed from the time text, newest first. The day number used for date headers is
 * worked out from the timecode text on each read.
 */
package com.peldevia.gekogear.model;

import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A media file of the camera or of the local album; sorts newest first.
 */
public class FileBean implements Comparable<FileBean> {
    /**
     * The patterns are tried in order, and the first that parses strictly wins.
     */
    private static final String[] TIME_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "MM-dd-yyyy HH:mm:ss"};

    private String name;
    private String fpath;
    private String size = "";
    private String time = "";
    private String thumbUrl;
    /** Set as text by every lister; read as a number (the day, yyyyMMdd) for the album's date headers. */
    public String timecode;
    /** 0 photo, 1 video. */
    private int type;
    private boolean select;
    private boolean down;
    private Uri fileUri;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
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

    public String get_timeUs() {
        return time;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public long getTimecode() {
        // Keeps only the digits and reads at most the first eight: "ab12-34" gives 1234. Null
        // text, or text with no digits, gives 0.
        String digits = timecode == null ? "" : timecode.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.substring(0, Math.min(8, digits.length())));
    }

    public void setTimecode(String timecode) {
        this.timecode = timecode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVideo() {
        return type == 1;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    private static long timeOf(String time) {
        for (String pattern : TIME_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                // Strict parsing rejects out-of-range fields such as month 13, so the next pattern
                // gets a try instead of a rolled-over value.
                format.setLenient(false);
                return format.parse(time).getTime();
            } catch (ParseException | NullPointerException ignored) {
            }
        }
        // A null or unparsable time counts as 0, which places such files after any parsed time
        // later than the epoch.
        return 0;
    }

    @Override
    public int compareTo(FileBean another) {
        // The arguments are swapped to put the newest first. Equal times fall back to the name,
        // also descending; String.valueOf turns a null name into "null" instead of throwing.
        int byTime = Long.compare(timeOf(another.time), timeOf(time));
        return byTime != 0 ? byTime : String.valueOf(another.name).compareTo(String.valueOf(name));
    }
}
