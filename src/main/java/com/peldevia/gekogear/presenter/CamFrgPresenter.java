/*
 * Swaps camera page fragments in one container and reports the back stack depth to a callback. The
 * constructor registers a listener that forwards each new entry count until release clears the
 * callback. loadPage picks the fragment, and syncSetUserVisibleHint pushes one visibility flag to
 * every fragment the manager holds.
 */
package com.peldevia.gekogear.presenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.peldevia.gekogear.presenter.impl.ICamFrgPresenter;
import com.peldevia.gekogear.ui.fragment.CamConnFragment;
import com.peldevia.gekogear.ui.fragment.CamControlFragment;
import com.peldevia.gekogear.utils.MLog;

import java.util.List;

public class CamFrgPresenter extends BasePresenter {
    private FragmentManager mManager;
    private int mContainerId;
    private ICamFrgPresenter mIPresenter;

    public CamFrgPresenter(FragmentManager manager, int containerId, ICamFrgPresenter iPresenter) {
        mManager = manager;
        mContainerId = containerId;
        mIPresenter = iPresenter;
        // After release the listener still fires, but the null check below stops it forwarding
        // anything.
        mManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (mIPresenter != null) {
                    mIPresenter.onFrgCountChange(mManager.getBackStackEntryCount());
                }
            }
        });
    }

    /**
     * 同步fragment内容状态
     *
     * @param visible
     */
    public void syncSetUserVisibleHint(boolean visible) {
        List<Fragment> fs = mManager.getFragments();
        // When the manager returns no list there is nothing to sync.
        if (fs == null) {
            return;
        }
        MLog.log("fragment size== " + fs.size());
        for (Fragment f : fs) {
            // Entries in the list can be null; those are logged and skipped.
            if (f != null) {
                f.setUserVisibleHint(visible);
            } else {
                MLog.log("fragment == null");
            }
        }
    }

    /**
     * 切换fragment
     */
    public void loadPage(int page) {
        // Page 0 goes on the back stack, so Back returns to the previous fragment and the listener
        // sees the count rise. Page 1 replaces the fragment without a back stack entry. Any other
        // value does nothing.
        if (page == 0) {
            CamConnFragment camConnFragment = new CamConnFragment();
            mManager.beginTransaction().replace(mContainerId, camConnFragment)
                    .addToBackStack(null).commit();
        } else if (page == 1) {
            CamControlFragment camControlFragment = new CamControlFragment();
            mManager.beginTransaction().replace(mContainerId, camControlFragment).commit();
        }
    }

    @Override
    public void release() {
        mIPresenter = null;
    }
}
