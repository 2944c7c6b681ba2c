/*
 * Binds CamControlFragment's views from a root view. It fills twelve fields and puts debounced
 * click listeners on four of them. The capture button calls onCaptureClick, and the setting,
 * full-screen and exit-full-screen images call onViewClicked. Those four views are also kept in
 * this object's own fields, so unbind can remove their listeners after the fragment's fields are
 * nulled. unbind may run only once; a second call throws IllegalStateException.
 */
package com.peldevia.gekogear.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renvofen.acumen.R;

import com.peldevia.gekogear.ui.widget.RatioFrameLayout;
import com.peldevia.gekogear.ui.widget.ScollerPlayer;

public class CamControlFragment_ViewBinding implements Unbinder {
  private CamControlFragment target;

  /**
   * These four references exist only so unbind can detach the listeners.
   */
  private View viewBtnCapture;

  private View viewImageSetting;

  private View viewImageFull;

  private View viewExiteFull;

  @UiThread
  public CamControlFragment_ViewBinding(final CamControlFragment target, View source) {
    this.target = target;

    View view;
    // surfaceView is resolved through the imported R class, and every other id through
    // com.peldevia.gekogear.R. Each class must define the id that is looked up in it.
    target.srfc = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'srfc'", ScollerPlayer.class);
    target.mPbLoading = Utils.findRequiredViewAsType(source, com.peldevia.gekogear.R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    target.mTimeTv = Utils.findRequiredViewAsType(source, com.peldevia.gekogear.R.id.fc_tv_time, "field 'mTimeTv'", TextView.class);
    target.mIvCover = Utils.findRequiredViewAsType(source, com.peldevia.gekogear.R.id.iv_cover, "field 'mIvCover'", ImageView.class);
    // btn_capture stays a plain View, and its click calls onCaptureClick without the clicked view.
    view = Utils.findRequiredView(source, com.peldevia.gekogear.R.id.btn_capture, "field 'mBtnCapture' and method 'onCaptureClick'");
    target.mBtnCapture = view;
    viewBtnCapture = view;
    // The debouncing listener drops a click that follows another debounced click too closely,
    // which guards against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCaptureClick();
      }
    });
    // These three views share onViewClicked and pass it the clicked view, which is the only thing
    // that separates them there.
    view = Utils.findRequiredView(source, com.peldevia.gekogear.R.id.image_setting, "field 'IVSetting' and method 'onViewClicked'");
    // castView throws when the found view is not an ImageView. The untyped view is still what the
    // listener is attached to and later removed from.
    target.IVSetting = Utils.castView(view, com.peldevia.gekogear.R.id.image_setting, "field 'IVSetting'", ImageView.class);
    viewImageSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, com.peldevia.gekogear.R.id.image_full, "field 'IVFullScreen' and method 'onViewClicked'");
    target.IVFullScreen = Utils.castView(view, com.peldevia.gekogear.R.id.image_full, "field 'IVFullScreen'", ImageView.class);
    viewImageFull = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, com.peldevia.gekogear.R.id.exite_full, "field 'IVExiteFullScreen' and method 'onViewClicked'");
    target.IVExiteFullScreen = Utils.castView(view, com.peldevia.gekogear.R.id.exite_full, "field 'IVExiteFullScreen'", ImageView.class);
    viewExiteFull = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The last four are plain typed lookups with no listeners, so unbind only nulls them.
    target.playerLayout = Utils.findRequiredViewAsType(source, com.peldevia.gekogear.R.id.player_layout, "field 'playerLayout'", RatioFrameLayout.class);
    target.mRedPoint = Utils.findRequiredViewAsType(source, com.peldevia.gekogear.R.id.record_red_point, "field 'mRedPoint'", ImageView.class);
    target.imageCover = Utils.findRequiredViewAsType(source, com.peldevia.gekogear.R.id.ic_cover, "field 'imageCover'", ImageView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, com.peldevia.gekogear.R.id.title_layout, "field 'titleLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CamControlFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the check above.
    this.target = null;

    target.srfc = null;
    target.mPbLoading = null;
    target.mTimeTv = null;
    target.mIvCover = null;
    target.mBtnCapture = null;
    target.IVSetting = null;
    target.IVFullScreen = null;
    target.IVExiteFullScreen = null;
    target.playerLayout = null;
    target.mRedPoint = null;
    target.imageCover = null;
    target.titleLayout = null;

    viewBtnCapture.setOnClickListener(null);
    viewBtnCapture = null;
    viewImageSetting.setOnClickListener(null);
    viewImageSetting = null;
    viewImageFull.setOnClickListener(null);
    viewImageFull = null;
    viewExiteFull.setOnClickListener(null);
    viewExiteFull = null;
  }
}
