/*
 * Binds CamSettingsActivity's RecyclerView field to the rl_list view and clears it again on
 * unbind. The one-argument constructor looks the view up in the activity's decor view. unbind
 * nulls both the field and the stored target, so a second call throws IllegalStateException.
 */
package com.peldevia.gekogear.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class CamSettingsActivity_ViewBinding implements Unbinder {
  private CamSettingsActivity target;

  @UiThread
  public CamSettingsActivity_ViewBinding(CamSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CamSettingsActivity_ViewBinding(CamSettingsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout has no rl_list view or if that view is not a
    // RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rl_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CamSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
