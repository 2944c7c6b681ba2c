/*
 * Wires PreferenceFragment's views: mTvVersion to tv_version, and the install, use, guide and
 * firmware views to its onClick through debounced listeners. Each clickable view is kept so that
 * unbind can detach its listener. unbind clears the text view, removes all four listeners and
 * drops the stored views; a second call throws IllegalStateException.
 */
package com.peldevia.gekogear.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class PreferenceFragment_ViewBinding implements Unbinder {
  private PreferenceFragment target;

  /**
   * Kept only so that unbind can remove the listener; the same holds for the three view fields
   * below.
   */
  private View installView;

  private View useView;

  private View guideView;

  private View firmwareView;

  public PreferenceFragment_ViewBinding(final PreferenceFragment target, View source) {
    this.target = target;

    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    View view;
    // findRequiredView throws when the id is missing, and its message names onClick as the method
    // that needed the view.
    view = Utils.findRequiredView(source, R.id.install, "method 'onClick'");
    installView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has run another pass,
    // so a quick double tap opens one screen instead of two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.use, "method 'onClick'");
    useView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.guide, "method 'onClick'");
    guideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.firmware, "method 'onClick'");
    firmwareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PreferenceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvVersion = null;

    installView.setOnClickListener(null);
    installView = null;
    useView.setOnClickListener(null);
    useView = null;
    guideView.setOnClickListener(null);
    guideView = null;
    firmwareView.setOnClickListener(null);
    firmwareView = null;
  }
}
