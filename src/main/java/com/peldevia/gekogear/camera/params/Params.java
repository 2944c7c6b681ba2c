package com.peldevia.gekogear.camera.params;

import java.util.List;

/**
 * A camera model's settings definition: its sections of rows and what the model is.
 */
public interface Params {
    List<? extends ParamItem> getParams();

    int getChip();

    boolean isEnable();

    String getCameraModel();

    String getSupportUrl();
}
