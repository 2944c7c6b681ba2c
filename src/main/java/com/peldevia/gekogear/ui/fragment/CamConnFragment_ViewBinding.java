/*
 * Connects CamConnFragment to its layout. The constructor finds btn_conn and tv_nettip in the root
 * view, assigns them to the fragment's fields and sends debounced clicks on btn_conn to onClick.
 * unbind reverses all of this, and a second unbind call throws.
 */
package com.peldevia.gekogear.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevia.gekogear.R;

public class CamConnFragment_ViewBinding implements Unbinder {
  private CamConnFragment target;

  private View viewBtnConn;

  @UiThread
  public CamConnFragment_ViewBinding(final CamConnFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing; the description string only names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_conn, "field 'mBtnConn' and method 'onClick'");
    target.mBtnConn = view;
    viewBtnConn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mTvNettip = Utils.findRequiredViewAsType(source, R.id.tv_nettip, "field 'mTvNettip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CamConnFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnConn = null;
    target.mTvNettip = null;

    // The kept reference is needed here because the fragment's own field was already nulled above.
    viewBtnConn.setOnClickListener(null);
    viewBtnConn = null;
  }
}
