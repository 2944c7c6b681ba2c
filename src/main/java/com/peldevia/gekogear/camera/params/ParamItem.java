package com.peldevia.gekogear.camera.params;

import java.util.List;

/**
 * A section of the settings screen.
 */
public interface ParamItem {
    String getTitle();

    int getOrderNo();

    List<? extends ParamSubItem> getParamSubItem();
}
