/*
 * Connects FirmwareActivity to its layout. It fills the list and empty-view fields, and routes
 * clicks on the back icon to target.onClick through a debouncing listener. unbind undoes all three
 * and can run only once.
 */
package com.peldevia.gekogear.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class FirmwareActivity_ViewBinding implements Unbinder {
  private FirmwareActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View backClickView;

  @UiThread
  public FirmwareActivity_ViewBinding(FirmwareActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FirmwareActivity_ViewBinding(final FirmwareActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails at bind time when the id is absent or the view has the wrong type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FirmwareActivity target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
