/*
 * Fills HelpActivity's title, image view, progress bar and change-icon fields from their layout
 * ids, and clears them in unbind. It sets no click listeners; the activity wires its own. Any
 * missing id fails at bind time.
 */
package com.peldevia.gekogear.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.peldevia.gekogear.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    // Uses the window's decor view as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target, View source) {
    this.target = target;

    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    // The image view must be a SubsamplingScaleImageView, because the activity calls its setImage
    // and scale-type methods.
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mPhotoView'", SubsamplingScaleImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // The same iv_change view also gets the activity's click listener via findViewById, and serves
    // as the popup's anchor.
    target.mChangeIv = Utils.findRequiredViewAsType(source, R.id.iv_change, "field 'mChangeIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpActivity target = this.target;
    // Unbinding twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mPhotoView = null;
    target.mProgressBar = null;
    target.mChangeIv = null;
  }
}
