/*
 * A Handler base that holds its owner through a WeakReference, so getOwner returns null once the
 * owner has been collected; subclasses must check for that.
 */
package com.peldevia.gekogear.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
  private WeakReference<T> mOwner;

  public WeakHandler(T owner) {
    mOwner = new WeakReference<T>(owner);
  }

  public T getOwner() {
    return mOwner.get();
  }
}
