package com.peldevia.gekogear.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldevia.gekogear.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import standin.SampleCard;

/** The local album's folder as the tests lay it out, and the main looper's waits. */
public final class Album {
    private Album() {
    }

    public static File folder() {
        return new File(FileUtils.getSdPath("MyGEKOgearCAR/fun"));
    }

    /** 20 May 2024 at this time of day, in the phone's zone. */
    public static Calendar at(int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, 20, hour, minute, second);
        return c;
    }

    /** A 10 s video named as the camera names it (FILEyyMMdd-HHmmssF.mp4), with or without a GPS track. */
    public static File video(String prefix, int hour, int minute, boolean track) throws IOException {
        File file = new File(folder(), String.format("%sFILE240520-%02d%02d00F.mp4", prefix, hour, minute));
        SampleCard.video(file, at(hour, minute, 0), 10, track);
        return file;
    }

    public static File photo(String name) throws IOException {
        File file = new File(folder(), name);
        SampleCard.photo(file, java.awt.Color.GRAY);
        return file;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (workers post to it), at most 5 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
