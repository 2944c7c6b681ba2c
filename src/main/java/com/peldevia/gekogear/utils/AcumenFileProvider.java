package com.peldevia.gekogear.utils;

import android.support.v4.content.FileProvider;

/**
 * The FileProvider behind the "cn.renvofen.acumen.fileProvider" authority that IntentUtils.share names. A class
 * of its own: Android attaches one provider per class, and FileProvider takes a single authority.
 */
public class AcumenFileProvider extends FileProvider {
}
