/*
 * Callback interface that hands one integer status to its ResultValue method.
 */
package com.peldevia.gekogear.camera;

public interface GetTimeInterface {
    void ResultValue(int status);
}
