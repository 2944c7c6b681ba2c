/*
 * Callback that CheckGPSid's success path calls with true and the raw response text.
 */
package com.peldevia.gekogear.utils;

public interface OnShowMapDataListener {
  public void setShowData(boolean isShow, String data);

}
