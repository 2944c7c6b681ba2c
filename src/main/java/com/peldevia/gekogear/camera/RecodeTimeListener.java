package com.peldevia.gekogear.camera;

/**
 * Receives the camera's recording time, in seconds, on the main thread.
 */
public interface RecodeTimeListener {
    void onRecordeTime(int time);
}
