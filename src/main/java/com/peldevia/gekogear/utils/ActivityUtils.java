/*
 * Adds a fragment into a container view through the given FragmentManager, doing nothing when the
 * manager or the fragment is null.
 */
package com.peldevia.gekogear.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 界面视图组装工具
 */
public class ActivityUtils {

    public static void addFragmentToActivity (FragmentManager fragmentManager,
                                              Fragment fragment, int frameId) {
        if (fragmentManager == null) {
            return;
        }
        if(fragment == null){
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit() only schedules the transaction, so the fragment is not yet attached when this
        // returns; it throws IllegalStateException if called after the activity's state was saved.
        transaction.commit();
    }

}
