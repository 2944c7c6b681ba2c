/*
 * Binds an ItemViewHolder's five view fields to views in its item layout by id, and clears them
 * again on unbind.
 */
package com.peldevia.gekogear.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class JFSettingAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private JFSettingAdapter.ItemViewHolder target;

  @UiThread
  public JFSettingAdapter$ItemViewHolder_ViewBinding(JFSettingAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each typed lookup throws if the id is missing from the layout or the view has another type.
    // The sub view only has to exist.
    target.title = Utils.findRequiredViewAsType(source, R.id.jf_setting_title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.jf_setting_desc, "field 'desc'", TextView.class);
    target.toggle = Utils.findRequiredViewAsType(source, R.id.jf_setting_switch, "field 'toggle'", Switch.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.jf_setting_next, "field 'next'", ImageView.class);
    target.sub = Utils.findRequiredView(source, R.id.jf_setting_sub, "field 'sub'");
  }

  @Override
  @CallSuper
  public void unbind() {
    JFSettingAdapter.ItemViewHolder target = this.target;
    // unbind works once. A second call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.desc = null;
    target.toggle = null;
    target.next = null;
    target.sub = null;
  }
}
