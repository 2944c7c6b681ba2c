package com.peldevia.gekogear.interfaces;

/**
 * Swipes on the live-view player, with the view shown at the time.
 */
public interface PlayerTouchListener {
    void touchToLeft(int viewType);

    void touchToRight(int viewType);
}
