/*
 * Shows short or long Android Toasts from a string or a string resource id, optionally at the top
 * or the center of the screen. The two showShort methods and showLongTop return without showing
 * anything when the context is null.
 */
package com.peldevia.gekogear.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast工具类
 *
 */
public class ToastTool {
  /**
   * 短时间显示Toast
   *
   * @param context
   * @param message
   */
  public static void showShort(Context context, String message) {
    if (null == context) {
      return;
    }
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * 短时间显示Toast
   *
   * @param context
   * @param message
   */
  public static void showShort(Context context, int message) {
    if (null == context) {
      return;
    }
    // Here message is a string resource id, which Toast.makeText resolves.
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * 长时间显示Toast
   *
   * @param context
   * @param message
   */
  public static void showLongTop(Context context, String message) {
    if (null == context) {
      return;
    }
    Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    // Anchors the toast to the top edge, 10 pixels down.
    toast.setGravity(Gravity.TOP, 0, 10);
    toast.show();
  }

  public static void showLongCenter(Context context, String message){
    Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    toast.setGravity( Gravity.CENTER, 0, 0 );
    toast.show();
  }

}
