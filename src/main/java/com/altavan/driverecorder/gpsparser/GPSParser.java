package com.altavan.driverecorder.gpsparser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the GPS track a camera embeds in its video files: a line "GPSDATA", one record a line in
 * GpsInfo's field order, then a line "GPSEND". A file that cannot be read holds no track.
 */
public class GPSParser {
    private static final String START = "GPSDATA";
    private static final String END = "GPSEND";

    /** Whether the video holds a track. */
    public boolean hasGpsDataType(String videoPath) {
        try (BufferedReader reader = open(videoPath)) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.equals(START)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /** The fixes of the video's track, or null when it has none. The second argument is not used. */
    public GPSModel[] parserGPS(String videoPath, String unused) {
        List<GPSModel> list = new ArrayList<>();
        try (BufferedReader reader = open(videoPath)) {
            boolean inTrack = false;
            String line;
            while ((line = reader.readLine()) != null && !(inTrack && line.equals(END))) {
                if (!inTrack) {
                    inTrack = line.equals(START);
                    continue;
                }
                GpsInfo info = new GpsInfo(line);
                // GpsInfo leaves the id empty for a line of fewer than 14 fields.
                if (!info.getId().isEmpty()) {
                    list.add(model(info));
                }
            }
        } catch (IOException e) {
            return null;
        }
        return list.isEmpty() ? null : list.toArray(new GPSModel[0]);
    }

    private static BufferedReader open(String path) throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.ISO_8859_1));
    }

    private static GPSModel model(GpsInfo info) {
        GPSModel model = new GPSModel();
        model.gpsid = info.getId();
        model.Year = info.getYear();
        model.Month = info.getMonth();
        model.Day = info.getDay();
        model.Hour = info.getHour();
        model.Minute = info.getMinute();
        model.Second = info.getSecond();
        model.Status = info.getStatus();
        model.NSInd = info.getNSind();
        model.EWInd = info.getEWInd();
        model.Latitude = info.getLatitude();
        model.Longitude = info.getLongitude();
        model.Speed = info.getSpeed();
        model.Angle = info.getAngle();
        return model;
    }
}
