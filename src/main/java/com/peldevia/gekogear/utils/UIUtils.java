/*
 * Returns the Context that DriveApp.getContext provides, for code that has none of its own.
 */
package com.peldevia.gekogear.utils;

import android.content.Context;

import com.peldevia.gekogear.app.DriveApp;

public class UIUtils {

  public static Context getContext() {
    return DriveApp.getContext();
  }
}
