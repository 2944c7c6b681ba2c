/*
 * Runs a paged guide in a ViewPager fed by GuideAdapter. When a page reports its next-step action,
 * onNextStep advances to the following page. At position 2 or beyond, it finishes the activity
 * instead.
 */
package com.peldevia.gekogear.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.ui.GuideAdapter;
import com.peldevia.gekogear.ui.fragment.GuideFragment;

public class GuideActivity extends BaseActivity implements GuideFragment.OnNextStepClickListener {

    /**
     * Filled from R.id.vp_container by GuideActivity_ViewBinding; null before bind and after
     * unbind.
     */
    ViewPager mVpContainer;

    private Unbinder mUnbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);


        // Binding must precede setAdapter, which dereferences mVpContainer.
        mUnbinder = ButterKnife.bind(this);

        GuideAdapter adapter = new GuideAdapter(getSupportFragmentManager(), this);
        mVpContainer.setAdapter(adapter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mUnbinder.unbind();
    }

    @Override
    public void onNextStep(int position) {
        // Example: position 0 moves to page 1, position 1 moves to page 2, and position 2 or
        // higher closes the guide.
        if (position >= 2)
        {
            finish();
        }
        else
        {
            mVpContainer.setCurrentItem(position + 1);
        }
    }
}
