/*
 * Connects the fragment's pull-to-refresh layout and grid list to views found by id in the
 * inflated layout; unbind sets both fields to null and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.peldevia.gekogear.mstart.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class MSCameraMediaLibFragment_ViewBinding implements Unbinder {
  private MSCameraMediaLibFragment target;

  public MSCameraMediaLibFragment_ViewBinding(MSCameraMediaLibFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if either id is missing or holds a view of another type.
    target.mSrlRefreshView = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mSrlRefreshView'", SwipeRefreshLayout.class);
    target.mRvListView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRvListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MSCameraMediaLibFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSrlRefreshView = null;
    target.mRvListView = null;
  }
}
