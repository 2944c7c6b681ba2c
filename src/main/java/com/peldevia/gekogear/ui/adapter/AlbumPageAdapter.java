/*
 * Pager adapter over a fragment list that the caller fills with addFragment and empties with
 * cleanFragment; page i shows the i-th fragment added.
 */
package com.peldevia.gekogear.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumPageAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private List<Fragment> fragments;

    public AlbumPageAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.mContext = context;
        fragments = new ArrayList<>();
    }

    public void addFragment(Fragment fragment){
        fragments.add(fragment);
    }

    /**
     * Only empties the list; the pager does not see the new count until the adapter is notified of
     * the change.
     */
    public void cleanFragment(){
        if(fragments != null && fragments.size()>0){
            fragments.clear();
        }
    }

    @Override
    public Fragment getItem(int i) {
        // Throws IndexOutOfBoundsException if i is not below the current list size.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        // The list is created in the constructor and never reassigned, so this returns its size.
        return fragments == null ? 0 : fragments.size();
    }

}
