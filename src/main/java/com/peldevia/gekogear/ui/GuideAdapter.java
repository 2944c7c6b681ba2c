package com.peldevia.gekogear.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.peldevia.gekogear.ui.fragment.GuideFragment;

/**
 * The pages of the first-use guide: one GuideFragment per step, each reporting "next" to the listener.
 */
public class GuideAdapter extends FragmentPagerAdapter {

    private GuideFragment.OnNextStepClickListener mListener;

    public GuideAdapter(FragmentManager fragmentManager, GuideFragment.OnNextStepClickListener listener) {
        super(fragmentManager);
        mListener = listener;
    }

    @Override
    public Fragment getItem(int i) {
        return GuideFragment.get(i);
    }

    /** Also for the pages the fragment manager restores itself (after a rotation). */
    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        GuideFragment fragment = (GuideFragment) super.instantiateItem(container, i);
        fragment.setOnNextStepClickListener(mListener);
        return fragment;
    }

    @Override
    public int getCount() {
        return GuideFragment.STEP_COUNT;
    }
}
