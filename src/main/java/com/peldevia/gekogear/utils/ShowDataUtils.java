/*
 * Holds one shared listener that OKHttpRequest.CheckGPSid notifies. Callers register through
 * setListener on the single instance, which replaces any earlier listener.
 */
package com.peldevia.gekogear.utils;

public class ShowDataUtils {

  private static ShowDataUtils instance;
  public OnShowMapDataListener listener;

  private ShowDataUtils() {

  }

  public static ShowDataUtils getInstance() {
    if (instance == null) {
      instance = new ShowDataUtils();
    }
    return instance;
  }

  public void setListener(OnShowMapDataListener listener) {
    this.listener = listener;
  }
}
