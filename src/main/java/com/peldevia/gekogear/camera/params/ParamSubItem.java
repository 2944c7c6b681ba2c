package com.peldevia.gekogear.camera.params;

import java.util.List;

/**
 * A settings row: the camera command it sends, its kind (type) and its own options.
 */
public interface ParamSubItem {
    String getCmd();

    int getOrderNo();

    String getTitle();

    int getType();

    List<String> getParams();

    int getQuickSettingsId();

    String getDefaultValue();
}
