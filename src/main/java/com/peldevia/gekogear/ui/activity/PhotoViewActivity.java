/*
 * Shows one photo full screen. The file path comes in the EXTRA_PATH intent extra and is passed to
 * a PhotoViewFragment placed in R.id.container. The fragment's interaction callback closes the
 * screen as a back press would.
 */
package com.peldevia.gekogear.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.ui.fragment.PhotoViewFragment;
import com.peldevia.gekogear.utils.ActivityUtils;
import com.peldevia.gekogear.utils.DisplayUtils;

public class PhotoViewActivity extends AppCompatActivity implements PhotoViewFragment.OnFragmentInteractionListener {
    public static final String EXTRA_PATH = "EXTRA_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        DisplayUtils.setStatusBar(this, getResources().getColor(R.color.title_bar_background));
        //隐藏状态栏逻辑
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |=WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        // NO_LIMITS lets the window spread under the system bars, and LOW_PROFILE dims the
        // navigation icons.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        Intent intent = getIntent();
        String path = intent.getStringExtra(EXTRA_PATH);
        PhotoViewFragment fragment = (PhotoViewFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when none is found; this prevents two stacked copies.
        if (fragment == null) {
            fragment = PhotoViewFragment.newInstance(path);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.container);
        }
    }

    @Override
    public void onFragmentInteraction() {
        // Ends the screen through the normal back handling.
        onBackPressed();
    }
}
