/*
 * Wires CapturePreActivity's views and its download click. The constructor binds the ImageView and
 * Toolbar fields, then attaches a debouncing listener to iv_download that forwards to the
 * activity's onClick; the one-argument form searches the activity's decor view. unbind nulls both
 * fields, removes that listener and clears the stored target, so calling it a second time throws
 * IllegalStateException.
 */
package com.peldevia.gekogear.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class CapturePreActivity_ViewBinding implements Unbinder {
  private CapturePreActivity target;

  private View ivDownloadView;

  @UiThread
  public CapturePreActivity_ViewBinding(CapturePreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CapturePreActivity_ViewBinding(final CapturePreActivity target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.iv, "field 'mImageView'", ImageView.class);
    // The toolbar id comes from cn.renvofen.acumen.R, not this package's R.
    target.mToolbar = Utils.findRequiredViewAsType(source, cn.renvofen.acumen.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_download, "method 'onClick'");
    ivDownloadView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has finished handling
    // the current one, so a quick double tap starts only one save.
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
    CapturePreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mToolbar = null;

    // The listener captures the activity, so it is detached here along with the view reference.
    ivDownloadView.setOnClickListener(null);
    ivDownloadView = null;
  }
}
