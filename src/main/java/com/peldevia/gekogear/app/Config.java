/*
 * Holds an app-wide debug flag, which is false because the parsed string is false.
 */
package com.peldevia.gekogear.app;

public class Config {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
