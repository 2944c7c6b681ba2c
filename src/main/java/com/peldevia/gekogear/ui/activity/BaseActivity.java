/*
 * Gives subclasses a back button that finishes the screen and a helper to set the title text.
 */
package com.peldevia.gekogear.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.peldevia.gekogear.R;

/**
 * Base of the screens with the title bar (iv_back, tv_title): back closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs after each setContentView, so the back button is wired for
        // whatever layout is set. Layouts without iv_back are skipped.
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Throws NullPointerException when the layout has no tv_title.
     */
    public void setCustomTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }
}
