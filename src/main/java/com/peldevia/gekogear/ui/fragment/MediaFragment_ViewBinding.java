/*
 * Connects MediaFragment's mViewPager to the view with id viewpage and viewSimpleSegmentView to
 * the view with id viewSimpleSegmentView. It throws at bind time when either view is missing or
 * has another type. unbind clears both references and the target, and calling it a second time
 * throws IllegalStateException.
 */
package com.peldevia.gekogear.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.renvofen.ui.SimpleSegmentView;

import com.peldevia.gekogear.R;

public class MediaFragment_ViewBinding implements Unbinder {
  private MediaFragment target;

  public MediaFragment_ViewBinding(MediaFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpage, "field 'mViewPager'", ViewPager.class);
    target.viewSimpleSegmentView = Utils.findRequiredViewAsType(source, R.id.viewSimpleSegmentView, "field 'viewSimpleSegmentView'", SimpleSegmentView.class);
  }

  @Override
  public void unbind() {
    MediaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.viewSimpleSegmentView = null;
  }
}
