/*
 * Binds GuideFragment's cover image, tip text, next button and index text from its layout, and
 * forwards next-button clicks to the fragment's no-argument onClick. The button is kept in
 * nextClickView so that unbind can remove its listener. unbind then clears all four fields and
 * throws if it runs a second time.
 */
package com.peldevia.gekogear.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class GuideFragment_ViewBinding implements Unbinder {
  private GuideFragment target;

  private View nextClickView;

  public GuideFragment_ViewBinding(final GuideFragment target, View source) {
    this.target = target;

    View view;
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'onClick'");
    // castView checks that the view already found is a Button; the uncast view is the one that
    // gets the click listener.
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", Button.class);
    nextClickView = view;
    // Debouncing filters out rapid repeated taps, so one quick double tap does not report the same
    // step twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mTvIndex = Utils.findRequiredViewAsType(source, R.id.tv_index, "field 'mTvIndex'", TextView.class);
  }

  @Override
  public void unbind() {
    GuideFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCover = null;
    target.mTvTip = null;
    target.mBtnNext = null;
    target.mTvIndex = null;

    nextClickView.setOnClickListener(null);
    nextClickView = null;
  }
}
