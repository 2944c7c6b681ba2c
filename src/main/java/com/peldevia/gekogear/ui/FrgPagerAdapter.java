/*
 * Serves pager pages from a list filled by addFragment; page i is the i-th fragment added.
 */
package com.peldevia.gekogear.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of fragments, shown in the order they were added.
 */
public class FrgPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public FrgPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int i) {
        // An index past the last added page throws IndexOutOfBoundsException.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
