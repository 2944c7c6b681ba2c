/*
 * Finds MainActivity's views by id, stores them in its fields, and routes clicks on the download
 * and delete buttons to MainActivity.onClick through debouncing listeners; unbind reverses all of
 * this.
 */
package com.peldevia.gekogear.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.ui.widget.CustomTabWidget;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View downloadClickView;

  private View deleteClickView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as root, so every id is looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.mTabGround = Utils.findRequiredViewAsType(source, R.id.tab_ground, "field 'mTabGround'", CustomTabWidget.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'mViewPager'", ViewPager.class);
    target.mMediaOperate = Utils.findRequiredView(source, R.id.media_operate, "field 'mMediaOperate'");
    View view;
    // The download button is both stored in mDownloadView and given a listener, while the delete
    // button only gets a listener.
    view = Utils.findRequiredView(source, R.id.iv_download, "field 'mDownloadView' and method 'onClick'");
    target.mDownloadView = view;
    downloadClickView = view;
    // The debouncing listener ignores a tap that comes while an earlier one is still pending, so a
    // quick double tap posts one event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onClick'");
    deleteClickView = view;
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
    MainActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabGround = null;
    target.mViewPager = null;
    target.mMediaOperate = null;
    target.mDownloadView = null;

    // Listeners are removed so the buttons no longer hold a reference to the activity.
    downloadClickView.setOnClickListener(null);
    downloadClickView = null;
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
  }
}
