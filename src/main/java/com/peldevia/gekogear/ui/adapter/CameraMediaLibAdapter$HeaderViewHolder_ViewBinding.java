/*
 * Binds a header row's TextView with id header to the holder's tv_title and clears it in unbind.
 */
package com.peldevia.gekogear.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class CameraMediaLibAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private CameraMediaLibAdapter.HeaderViewHolder target;

  public CameraMediaLibAdapter$HeaderViewHolder_ViewBinding(CameraMediaLibAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.header, "field 'tv_title'", TextView.class);
  }

  @Override
  public void unbind() {
    CameraMediaLibAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a second unbind throws IllegalStateException at the guard above.
    this.target = null;

    target.tv_title = null;
  }
}
