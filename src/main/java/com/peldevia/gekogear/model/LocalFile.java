package com.peldevia.gekogear.model;

/**
 * A file of the local album.
 */
public class LocalFile {
    public String path;
}
