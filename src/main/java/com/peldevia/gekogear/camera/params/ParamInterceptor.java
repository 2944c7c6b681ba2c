package com.peldevia.gekogear.camera.params;

/**
 * Sees each row while a definition is parsed; true stops the walk.
 */
public interface ParamInterceptor {
    boolean onParams(ParamSubItem item);
}
