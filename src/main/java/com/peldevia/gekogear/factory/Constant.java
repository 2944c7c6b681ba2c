package com.peldevia.gekogear.factory;

public class Constant {
    /** Version string of the connected LY camera model; also the key of its parameter file. */
    public static String CAMERA_MODEL;
}
