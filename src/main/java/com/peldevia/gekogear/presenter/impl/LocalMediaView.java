/*
 * Supplies which media kind to list and receives the matching files to show.
 */
package com.peldevia.gekogear.presenter.impl;

import com.peldevia.gekogear.model.FileBean;

import java.util.List;

public interface LocalMediaView {
    /** 1 regular videos, 2 emergency videos, 3 photos. */
    int showMediaType();

    void onShowMedia(List<FileBean> files);
}
