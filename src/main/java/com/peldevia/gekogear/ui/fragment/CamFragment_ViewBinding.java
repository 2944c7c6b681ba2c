/*
 * Connects CamFragment to its layout. The constructor finds the back and settings views by id,
 * stores them in the fragment's fields and sends clicks on both to the fragment's onClick(View),
 * which tells them apart by the view passed in. unbind undoes all of this.
 */
package com.peldevia.gekogear.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class CamFragment_ViewBinding implements Unbinder {
  private CamFragment target;

  private View backClickView;

  private View settingClickView;

  public CamFragment_ViewBinding(final CamFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if iv_back is missing from the layout, with the quoted field and
    // method names in the message, so a broken layout fails when binding starts.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mBackView' and method 'onClick'");
    target.mBackView = view;
    backClickView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before they reach the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'mSettingView' and method 'onClick'");
    target.mSettingView = view;
    settingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CamFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackView = null;
    target.mSettingView = null;

    backClickView.setOnClickListener(null);
    backClickView = null;
    settingClickView.setOnClickListener(null);
    settingClickView = null;
  }
}
