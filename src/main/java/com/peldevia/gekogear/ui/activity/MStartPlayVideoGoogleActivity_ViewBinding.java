/*
 * Links the activity's fields to views found under a root view and sends clicks on the three
 * map-type icons to onViewClicked. The constructors fill every field and keep the three clickable
 * views so that unbind can detach their listeners and set all references back to null. unbind
 * works only once.
 */
package com.peldevia.gekogear.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.mstart.player.IjkPlayerView;
import com.peldevia.gekogear.ui.widget.DashboardView5;

public class MStartPlayVideoGoogleActivity_ViewBinding implements Unbinder {
  @UiThread
  public MStartPlayVideoGoogleActivity_ViewBinding(MStartPlayVideoGoogleActivity target) {
    // Uses the window's decor view as the root, so all the ids are searched across the whole
    // layout set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MStartPlayVideoGoogleActivity_ViewBinding(final MStartPlayVideoGoogleActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // message names the field.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.gmap_layout, "field 'mapView'", MapView.class);
    target.latTv = Utils.findRequiredViewAsType(source, R.id.latitude_tv, "field 'latTv'", TextView.class);
    target.lonTv = Utils.findRequiredViewAsType(source, R.id.longitude_tv, "field 'lonTv'", TextView.class);
    target.dateTv = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'dateTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.dashboardView5 = Utils.findRequiredViewAsType(source, R.id.dashboard_car, "field 'dashboardView5'", DashboardView5.class);
    // The view is looked up once, cast for the field, and kept in biaozhunView so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.iv_map_biaozhun, "field 'mapBiaozhun' and method 'onViewClicked'");
    target.mapBiaozhun = Utils.castView(view, R.id.iv_map_biaozhun, "field 'mapBiaozhun'", ImageView.class);
    biaozhunView = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so quick taps on
    // the icons do not switch the map type twice.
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
    // These two ids come from another R class rather than the app's own R.
    target.mPlayerView = Utils.findRequiredViewAsType(source, cn.renvofen.acumen.R.id.playerView, "field 'mPlayerView'", IjkPlayerView.class);
    target.mToolbar = Utils.findRequiredView(source, cn.renvofen.acumen.R.id.toolbar, "field 'mToolbar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MStartPlayVideoGoogleActivity target = this.target;
    // A second unbind call fails with this exception because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.latTv = null;
    target.lonTv = null;
    target.dateTv = null;
    target.timeTv = null;
    target.dashboardView5 = null;
    target.mapBiaozhun = null;
    target.mapWeixing = null;
    target.relativeLayout = null;
    target.linearLayout = null;
    target.mapModel3 = null;
    target.mPlayerView = null;
    target.mToolbar = null;

    // Removing the listeners drops the click handlers that capture the activity, so the views no
    // longer refer to it.
    biaozhunView.setOnClickListener(null);
    biaozhunView = null;
    weixingView.setOnClickListener(null);
    weixingView = null;
    model3View.setOnClickListener(null);
    model3View = null;
  }

  private MStartPlayVideoGoogleActivity target;

  private View biaozhunView;

  private View weixingView;

  private View model3View;
}
