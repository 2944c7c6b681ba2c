/*
 * Connects LocalMediaLibFragment's mRecyclerView to the RecyclerView with id rv_list and throws at
 * bind time if that view is missing. unbind clears the reference, and calling it a second time
 * throws IllegalStateException.
 */
package com.peldevia.gekogear.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class LocalMediaLibFragment_ViewBinding implements Unbinder {
  private LocalMediaLibFragment target;

  public LocalMediaLibFragment_ViewBinding(LocalMediaLibFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LocalMediaLibFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
