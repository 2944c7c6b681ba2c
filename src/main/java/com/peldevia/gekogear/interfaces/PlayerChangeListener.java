package com.peldevia.gekogear.interfaces;

/**
 * Told when the camera has switched its live view, so the stream can restart.
 */
public interface PlayerChangeListener {
    void isFinish(boolean finish);
}
