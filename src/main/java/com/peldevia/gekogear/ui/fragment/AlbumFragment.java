/*
 * Hosts a two-tab album: local media (index 0) and camera media (index 1). Each tab is a
 * MediaFragment held in mFragments and added to the container under the tag "local" or "camera",
 * and tabs are switched by hiding one and showing the other. The starting tab is picked whenever
 * the fragment becomes visible, from whether a camera is connected. EventBus messages drive the
 * rest. Tags 2 and 3 update the select button, tag 16 (disconnect) falls back to the local tab,
 * and tag 17 (connect) flags the camera fragment for rebuilding on the next showPageDevice.
 * initFragment must run before any tab is shown, because the show methods read mFragments.
 */
package com.peldevia.gekogear.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.renvofen.ui.SimpleSegmentView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.mstart.dv.MStartDv;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.utils.DisplayUtils;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.peldevia.gekogear.utils.LogEx;
import com.peldevia.gekogear.utils.ToastTool;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public class AlbumFragment extends SBaseFragment {


    /**
     * Bound by AlbumFragment_ViewBinding; its selected state toggles multi-select mode.
     */
    TextView mSelectView;

    FrameLayout mActionbar;

    SimpleSegmentView viewSimpleSegmentView;

    View mCameraSwitchButton;

    /**
     * Key 0 is the local fragment and key 1 the camera fragment; key 1 is replaced with a fresh
     * instance when the camera fragment is rebuilt.
     */
    private HashMap<Integer, Fragment> mFragments = new HashMap<>();

    //0:本地  1:行车记录仪
    public int currentIndex = 0;

    /**
     * Set by the connect event (tag 17) and consumed once by showPageDevice.
     */
    private boolean needRefreshFragment = false;

    @Override
    public void bindRootView(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    /**
     * While true, showPageLocal and showPageDevice run even if currentIndex already matches.
     * setUserVisibleHint sets it back to true, and showFragment clears it.
     */
    private boolean firstInit = true;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LogEx.logD("AlbumFragment  onSaveInstanceState");
    }

    /**
     * isVisible mirrors the user-visible hint, and isShowToUser is true only between onResume and
     * onPause. The disconnect toast needs both.
     */
    private boolean isVisible,
            isShowToUser = false;

    @Override
    protected void initFragment() {
        super.initFragment();

        try {

            mFragments.put(0, MediaFragment.newInstance(MediaFragment.TYPE_LOCAL));
            mFragments.put(1, MediaFragment.newInstance(MediaFragment.TYPE_CAMERA));

            mCameraSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only reachable while the button is visible, which showCameraSwitchButton
                    // allows for an MStart camera on the camera tab.
                    MStartDv.getInstance().switchCameraLens();
                }
            });

            viewSimpleSegmentView.setTabs(new int[]{R.string.local_video, R.string.cam_video});
            viewSimpleSegmentView.setTabClickHandler(new SimpleSegmentView.TabClickHandler() {
                @Override
                public void onTabClick(int res) {
                    // The handler receives the tab's string resource id, not its index.
                    if (res == R.string.cam_video) {
                        showPageDevice();
                    } else if (res == R.string.local_video) {
                        showPageLocal();
                    }
                }
            });

        } catch (Exception e) {
            LogEx.logE(e);
        }

    }

    private void showCameraSwitchButton() {
        boolean showStatus = false;
        // Both conditions must hold: the MStart camera address and the camera tab.
        if (SCamera.isMStartDv(requireContext()))
            if (currentIndex == 1) showStatus = true;

        mCameraSwitchButton.setVisibility(showStatus ? View.VISIBLE : View.GONE);
    }

    private void showPageLocal() {
        // Returns early if already on the local tab, unless firstInit forces a redraw.
        if (currentIndex == 0 && !firstInit) {
            return;
        }

        currentIndex = 0;

        if (viewSimpleSegmentView.getTabSelectedIndex() != 0) {
            viewSimpleSegmentView.selectedView(currentIndex);
        }
        showFragment();
    }

    public void showPageDevice() {

        if (currentIndex == 1 && !firstInit) {
            return;
        }
        currentIndex = 1;

        if (viewSimpleSegmentView.getTabSelectedIndex() != 1) {
            viewSimpleSegmentView.selectedView(currentIndex);
        }
        // After a connect event, the camera fragment is rebuilt once instead of merely shown.
        if (needRefreshFragment) {
            needRefreshFragment = false;
            refreshShowFragment();
        } else {
            showFragment();
        }

    }

    public void onClick(View v) {
        // Example: on the local tab, selecting posts MessageEvent(3, true), and onMessageEvent
        // then marks mSelectView and sets its text to cancel.
        v.setSelected(!v.isSelected());
        canChoose(v.isSelected());
    }

    private void canChoose(boolean value) {
        if (currentIndex == 0) {
            EventBusUtils.post(new MessageEvent(3, value));
        } else {
            EventBusUtils.post(new MessageEvent(2, value));
        }
    }


    @Override
    public int getFragmentView() {
        return R.layout.frg_album;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        try {

            this.isVisible = isVisibleToUser;

            if (isVisibleToUser) {
                /* set statusbar color */
                DisplayUtils.setStatusBar(getActivity(), getResources().getColor(R.color.title_bar_background));
                // isConnection can also initialise DriveRecorder for Ly or Qz cameras as a side
                // effect.
                if (SCamera.isConnection(getContext())) {
                    currentIndex = 1;
                } else {
                    currentIndex = 0;
                }

                // Forces the show call below to run even when currentIndex did not change.
                firstInit = true;

                if (currentIndex == 1) {
                    showPageDevice();
                } else {
                    showPageLocal();
                }
            }

            // Only the camera fragment is told about visibility changes, and only while its tab is
            // current.
            if (mFragments != null && mFragments.size() >= 2) {
                if (currentIndex == 1) {
                    ((MediaFragment) mFragments.get(1)).onVisibleChange(isVisibleToUser, 1);
                }
            }
            updateMediaFragment();
        } catch (Exception e) {
            LogEx.logE(e);
        }
    }

    private void updateMediaFragment() {
        // The camera fragment counts as shown only when its tab is selected and this fragment is
        // visible.
        if (mFragments != null && mFragments.size() >= 2) {
            ((MediaFragment) mFragments.get(1)).isShowToUser = (currentIndex == 1 && isVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registered in onAttach and unregistered in onDetach, so events arrive even while this
        // fragment is hidden.
        EventBusUtils.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        isShowToUser = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isShowToUser = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        EventBusUtils.unregister(this);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        switch (event.tag) {
            case 2:
            case 3:
                // event.obj is cast to Boolean, so tags 2 and 3 must carry a Boolean.
                mSelectView.setSelected((Boolean) event.obj);
                if ((boolean) event.obj) {
                    mSelectView.setText(getResources().getString(R.string.cancel));
                } else {
                    mSelectView.setText(getResources().getString(R.string.select));
                }
                break;
            case 16:
                // Switches to local only when the user can see this fragment; otherwise the next
                // visibility change picks the tab again.
                if (isVisible && isShowToUser) {
                    ToastTool.showShort(getContext(), R.string.disconnect_from_the_camera);
                    Log.d("123->", "TAG_DISCONNECT_CAMERA   showPageLocal");
                    showPageLocal();

                }
                break;
            case 17:
                Log.d("123->", "TAG_CONNECT_CAMERA   albumFragment");
                Log.d("123->", "TAG_CONNECT_CAMERA   refreshShowFragment");
                // Nothing is rebuilt now; showPageDevice does it later.
                needRefreshFragment = true;
                break;
            default:
                break;
        }
    }

    public boolean isLocal() {
        return currentIndex == 0;
    }

    private void showFragment() {
        try {
            LogEx.logD("123->   showFragment currentIndex=" + currentIndex);
            firstInit = false;
            // Tag lookup keeps the local fragment from being added twice.
            if (getChildFragmentManager().findFragmentByTag("local") == null) {
                getChildFragmentManager().beginTransaction().add(R.id.container, mFragments.get(0), "local").commitAllowingStateLoss();
            }
            Fragment fragment = getChildFragmentManager().findFragmentByTag("camera");
            if (fragment == null) {
                getChildFragmentManager().beginTransaction().add(R.id.container, mFragments.get(1), "camera").commitAllowingStateLoss();
            } else {
                if (fragment instanceof MediaFragment) {
                    // A fragment tagged "camera" whose type is neither TYPE_CAMERA nor -1 is
                    // replaced. commitNow finishes the removal before the new one is added under
                    // the same tag.
                    if (((MediaFragment) fragment).getType() != MediaFragment.TYPE_CAMERA) {
                        if (((MediaFragment) fragment).getType() != -1) {
                            getChildFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                            if (mFragments != null && mFragments.size() >= 2) {
                                mFragments.remove(1);
                                mFragments.put(1, MediaFragment.newInstance(MediaFragment.TYPE_CAMERA));
                            }
                            getChildFragmentManager().beginTransaction().add(R.id.container, mFragments.get(1), "camera").commitAllowingStateLoss();
                        }
                    }
                }
            }

            // Hide and show are committed as separate transactions, allowing state loss so they
            // don't throw after state is saved.
            if (currentIndex == 0) {
                getChildFragmentManager().beginTransaction().hide(mFragments.get(1)).commitAllowingStateLoss();
                getChildFragmentManager().beginTransaction().show(mFragments.get(0)).commitAllowingStateLoss();
            } else if (currentIndex == 1) {
                getChildFragmentManager().beginTransaction().hide(mFragments.get(0)).commitAllowingStateLoss();
                getChildFragmentManager().beginTransaction().show(mFragments.get(1)).commitAllowingStateLoss();
                // Tag 6 is posted only when the camera tab is shown.
                EventBusUtils.post(new MessageEvent(6, null));
            }


            // Resets select mode for both tabs, so the button shows the select text after every
            // tab change.
            EventBusUtils.post(new MessageEvent(3, false));
            EventBusUtils.post(new MessageEvent(2, false));

            updateMediaFragment();

            showCameraSwitchButton();
        } catch (Exception e) {
            LogEx.logE(e);
        }
    }

    private void refreshShowFragment() {
        try {

            LogEx.logD("123->   refreshShowFragment");

            // Always the camera tab, so the check below always passes.
            currentIndex = 1;
            if (viewSimpleSegmentView.getTabSelectedIndex() != 1) {
                viewSimpleSegmentView.selectedView(currentIndex);
            }

            if (currentIndex == 1) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag("camera");
                if (fragment != null) {
                    // Removed synchronously so the new instance can be added under the same
                    // "camera" tag.
                    getChildFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                }
                if (mFragments != null && mFragments.size() >= 2) {
                    mFragments.remove(1);
                    mFragments.put(1, MediaFragment.newInstance(MediaFragment.TYPE_CAMERA));
                }
                getChildFragmentManager().beginTransaction().add(R.id.container, mFragments.get(1), "camera").commitAllowingStateLoss();

                // The local fragment may not exist yet if this is the first show.
                if (getChildFragmentManager().findFragmentByTag("local") == null) {
                    getChildFragmentManager().beginTransaction().add(R.id.container, mFragments.get(0), "local").commitAllowingStateLoss();
                }

                getChildFragmentManager().beginTransaction().hide(mFragments.get(0)).commitAllowingStateLoss();
                getChildFragmentManager().beginTransaction().show(mFragments.get(1)).commitAllowingStateLoss();
                EventBusUtils.post(new MessageEvent(6, null));
            }


            EventBusUtils.post(new MessageEvent(3, false));
            EventBusUtils.post(new MessageEvent(2, false));

            updateMediaFragment();

            showCameraSwitchButton();
        } catch (Exception e) {
            LogEx.logE(e);
        }
    }
}
