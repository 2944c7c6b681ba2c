/*
 * Fills CameraMediaLibFragment's refresh layout and grid fields from its layout, checking each
 * view's type. The fragment's ButterKnife.bind call returns this object, and unbind, called from
 * onDestroyView, nulls both fields.
 */
package com.peldevia.gekogear.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class CameraMediaLibFragment_ViewBinding implements Unbinder {
  private CameraMediaLibFragment target;

  public CameraMediaLibFragment_ViewBinding(CameraMediaLibFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if srl_refresh is missing or is not a SwipeRefreshLayout, so a
    // layout change fails at bind time.
    target.mSrlRefreshView = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mSrlRefreshView'", SwipeRefreshLayout.class);
    target.mRvListView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRvListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CameraMediaLibFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSrlRefreshView = null;
    target.mRvListView = null;
  }
}
