/*
 * Binds AlbumFragment's views from its root view by id and assigns them to its fields. A click on
 * iv_select is routed to onClick through a debouncing listener. unbind nulls those fields and
 * detaches the listener, and it may be called only once.
 */
package com.peldevia.gekogear.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renvofen.ui.SimpleSegmentView;

import com.peldevia.gekogear.R;

public class AlbumFragment_ViewBinding implements Unbinder {
  private AlbumFragment target;

  /**
   * Kept so unbind can remove its click listener.
   */
  private View selectView;

  public AlbumFragment_ViewBinding(final AlbumFragment target, View source) {
    this.target = target;

    View view;
    // findRequired helpers throw if a view with that id is missing or has the wrong type, naming
    // the field in the message.
    target.mActionbar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'mActionbar'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_select, "field 'mSelectView' and method 'onClick'");
    target.mSelectView = Utils.castView(view, R.id.iv_select, "field 'mSelectView'", TextView.class);
    selectView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding them to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.viewSimpleSegmentView = Utils.findRequiredViewAsType(source, R.id.viewSimpleSegmentView, "field 'viewSimpleSegmentView'", SimpleSegmentView.class);
    target.mCameraSwitchButton = Utils.findRequiredView(source, R.id.cameraSwitchButton, "field 'mCameraSwitchButton'");
  }

  @Override
  public void unbind() {
    AlbumFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionbar = null;
    target.mSelectView = null;
    target.viewSimpleSegmentView = null;
    target.mCameraSwitchButton = null;

    // Removing the listener stops the view from keeping the fragment reachable.
    selectView.setOnClickListener(null);
    selectView = null;
  }
}
