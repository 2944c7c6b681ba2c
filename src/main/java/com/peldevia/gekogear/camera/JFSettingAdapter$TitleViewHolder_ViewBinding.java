/*
 * Binds a TitleViewHolder's title text and divider line to views in its layout by id, and clears
 * them on unbind.
 */
package com.peldevia.gekogear.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class JFSettingAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private JFSettingAdapter.TitleViewHolder target;

  @UiThread
  public JFSettingAdapter$TitleViewHolder_ViewBinding(JFSettingAdapter.TitleViewHolder target,
      View source) {
    this.target = target;

    // Throws if either view is missing from the layout or if the title view is not a TextView.
    target.title = Utils.findRequiredViewAsType(source, R.id.jf_setting_title, "field 'title'", TextView.class);
    target.topLine = Utils.findRequiredView(source, R.id.jf_setting_topline, "field 'topLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    JFSettingAdapter.TitleViewHolder target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.topLine = null;
  }
}
