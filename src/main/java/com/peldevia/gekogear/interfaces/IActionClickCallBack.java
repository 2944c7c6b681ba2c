package com.peldevia.gekogear.interfaces;

/**
 * Click on an item or action of a list: what was clicked, where, and any extra data.
 */
public interface IActionClickCallBack {
    void onActionClick(int action, int position, Object... args);
}
