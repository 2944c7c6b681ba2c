/*
 * Connects a PlayVideoGoogleActivity's view fields to the views in its layout and sends clicks on
 * three map icons to the activity's onViewClicked. The constructor looks up each view by id and
 * fails fast if a view is missing or has the wrong type. It also keeps the three clickable views
 * so that unbind can detach their listeners later. unbind clears the activity's fields and those
 * listeners, and it may run only once per binding; a second call throws IllegalStateException.
 */
package com.peldevia.gekogear.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.mediaplayer.UniversalMediaController;
import com.peldevia.gekogear.mediaplayer.UniversalVideoView;
import com.peldevia.gekogear.ui.widget.DashboardView5;

public class PlayVideoGoogleActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is set to null in unbind, and that null is what marks the
   * bindings as cleared.
   */
  private PlayVideoGoogleActivity target;

  /**
   * These three views are the clickable icons, kept here so unbind can still reach them after the
   * activity's own fields have been nulled.
   */
  private View biaozhunView;

  private View weixingView;

  private View model3View;

  public PlayVideoGoogleActivity_ViewBinding(PlayVideoGoogleActivity target) {
    // Looks views up under the window's decor view, so the activity's content view must already be
    // set before this runs, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public PlayVideoGoogleActivity_ViewBinding(final PlayVideoGoogleActivity target, View source) {
    this.target = target;

    // Reused for each clickable icon: the icon is found first as a plain View, then cast into the
    // activity's field, saved for unbind and given its listener.
    View view;
    target.mVideoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mVideoLayout'", FrameLayout.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.gmap_layout, "field 'mapView'", MapView.class);
    // These two ids come from cn.renvofen.acumen.R, not this app's R, so the inflated layout must use
    // that package's ids for the video view and controller.
    target.mVideoView = Utils.findRequiredViewAsType(source, cn.renvofen.acumen.R.id.videoView, "field 'mVideoView'", UniversalVideoView.class);
    target.mMediaController = Utils.findRequiredViewAsType(source, cn.renvofen.acumen.R.id.media_controller, "field 'mMediaController'", UniversalMediaController.class);
    target.latTv = Utils.findRequiredViewAsType(source, R.id.latitude_tv, "field 'latTv'", TextView.class);
    target.lonTv = Utils.findRequiredViewAsType(source, R.id.longitude_tv, "field 'lonTv'", TextView.class);
    target.dateTv = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'dateTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.dashboardView5 = Utils.findRequiredViewAsType(source, R.id.dashboard_car, "field 'dashboardView5'", DashboardView5.class);
    target.titleFramelayout = Utils.findRequiredViewAsType(source, R.id.title_framelayout, "field 'titleFramelayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_map_biaozhun, "field 'mapBiaozhun' and method 'onViewClicked'");
    target.mapBiaozhun = Utils.castView(view, R.id.iv_map_biaozhun, "field 'mapBiaozhun'", ImageView.class);
    biaozhunView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the first
    // one, so a fast double tap reaches onViewClicked once. All three icons share onViewClicked
    // and pass it the view that was tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_map_weixing, "field 'mapWeixing' and method 'onViewClicked'");
    target.mapWeixing = Utils.castView(view, R.id.iv_map_weixing, "field 'mapWeixing'", ImageView.class);
    weixingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.map_layout_relative, "field 'relativeLayout'", RelativeLayout.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.table_layout_linear, "field 'linearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_map_model_3, "field 'mapModel3' and method 'onViewClicked'");
    target.mapModel3 = Utils.castView(view, R.id.iv_map_model_3, "field 'mapModel3'", ImageView.class);
    model3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    PlayVideoGoogleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so any later call fails the guard above instead of
    // clearing twice.
    this.target = null;

    target.mVideoLayout = null;
    target.mapView = null;
    target.mVideoView = null;
    target.mMediaController = null;
    target.latTv = null;
    target.lonTv = null;
    target.dateTv = null;
    target.timeTv = null;
    target.dashboardView5 = null;
    target.titleFramelayout = null;
    target.mapBiaozhun = null;
    target.mapWeixing = null;
    target.relativeLayout = null;
    target.linearLayout = null;
    target.mapModel3 = null;

    // The listeners capture the activity, so they are removed here to stop the views from keeping
    // the activity reachable after unbind.
    biaozhunView.setOnClickListener(null);
    biaozhunView = null;
    weixingView.setOnClickListener(null);
    weixingView = null;
    model3View.setOnClickListener(null);
    model3View = null;
  }
}
