package com.peldevia.gekogear.model;

/**
 * A camera seen before: its model and firmware version.
 */
public class CameraModel {
    public String model;
    public String version;
}
