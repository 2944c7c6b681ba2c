/*
 * Connects LocalMediaPreViewActivity to its layout. It fills the title and pager fields, and
 * routes clicks on the back, share and delete icons to target.onClick(View) through debouncing
 * listeners. The clicked view is passed along so the activity can switch on its id. Each clicked
 * view is kept in a field so unbind can detach its listener.
 */
package com.peldevia.gekogear.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class LocalMediaPreViewActivity_ViewBinding implements Unbinder {
  private LocalMediaPreViewActivity target;

  /**
   * Holds the iv_back view so unbind can remove its listener.
   */
  private View view7f08008d;

  /**
   * Holds the iv_share view for the same purpose.
   */
  private View view7f08009f;

  /**
   * Holds the iv_delete view for the same purpose.
   */
  private View view7f080095;

  @UiThread
  public LocalMediaPreViewActivity_ViewBinding(LocalMediaPreViewActivity target) {
    // Lookups start from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalMediaPreViewActivity_ViewBinding(final LocalMediaPreViewActivity target,
      View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpage, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view7f08008d = view;
    // ButterKnife's debouncing listener drops a click that comes too soon after another, so a
    // double tap triggers one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "method 'onClick'");
    view7f08009f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onClick'");
    view7f080095 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalMediaPreViewActivity target = this.target;
    // Unbinding twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mViewPager = null;

    // Detaching each listener drops that listener's reference to the activity before the field is
    // cleared.
    view7f08008d.setOnClickListener(null);
    view7f08008d = null;
    view7f08009f.setOnClickListener(null);
    view7f08009f = null;
    view7f080095.setOnClickListener(null);
    view7f080095 = null;
  }
}
