/*
 * Adjusts an Activity's status bar and full-screen state through window flags and system UI
 * visibility. Where the dark-icon flag does not exist, before API 23, it colours the bar with
 * StatusBarUtil instead.
 */
package com.peldevia.gekogear.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.jaeger.library.StatusBarUtil;

public class DisplayUtils {
    public static void setStatusBarIconDark(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = activity.getWindow().getDecorView();
            if (dark) {
                // setSystemUiVisibility replaces the whole flag set, so this call and the 0 below
                // also clear flags set elsewhere, such as the low-profile flag from
                // fullScreenControl.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
            } else {
                view.setSystemUiVisibility(0);
            }
        }else {
            // The light-status-bar flag does not exist before API 23, so the bar gets a fixed
            // colour with alpha 0x50 whatever dark says.
            StatusBarUtil.setColor(activity, 0xff494949, 0x50);
        }
    }
    public static void fullScreenControl(Activity activity, boolean full) {
        if (full) {
            // The attributes are read, changed and written back with setAttributes, since editing
            // the returned object alone does not reach the window.
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations; the other
            // branch clears it again.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // Low profile dims the navigation controls; on exit SYSTEM_UI_FLAG_VISIBLE, which is
            // 0, replaces it with no flags.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Sets status bar.
     *
     * @param activity the activity
     * @param color    the color
     */
    public static void setStatusBar(Activity activity,int color)
    {

        // Alpha 0 colours the bar with the given colour and no darkening overlay.
        StatusBarUtil.setColor(activity, color, 0);
    }




}
