/*
 * Hosts the album screen: a ViewPager of media list pages with a segment bar of tabs above it. The
 * type argument picks the source. For the camera type, the connected camera kind is checked in
 * order and decides between three MSCameraMediaLibFragment pages and two CameraMediaLibFragment
 * pages; any other type gives three LocalMediaLibFragment pages. When the fragment's tag is
 * camera, hidden changes and later start and stop calls go through onVisibleChange, which switches
 * the connected camera's Playback mode on or off.
 */
package com.peldevia.gekogear.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.renvofen.ui.SimpleSegmentView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.mstart.dv.MStartDv;
import com.peldevia.gekogear.mstart.ui.MSCameraMediaLibFragment;
import com.peldevia.gekogear.mstart8629.MStart8629Dv;
import com.peldevia.gekogear.qz.QZDv;
import com.peldevia.gekogear.ui.adapter.AlbumPageAdapter;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.utils.LogEx;
import com.peldevia.gekogear.utils.UIUtils;

/**
 相册主界面
 */
public class MediaFragment extends Fragment {
    /**
     * Bundle key for the source type, read in onActivityCreated.
     */
    private static final String ARG_TYPE = "arg_type";

    public static final int TYPE_CAMERA = 1;

    public static final int TYPE_LOCAL = 2;

    ViewPager mViewPager;
    SimpleSegmentView viewSimpleSegmentView;

    private AlbumPageAdapter mAlbumPageAdapter;

    private Unbinder mUnbinder;
    /**
     * 数据来源
     */
    private int mType = -1;

    /**
     * Records which camera branch built the pages: 1, 4, 2 or 3, in the order the checks appear
     * below. It stays -1 before onActivityCreated runs and for the local type.
     */
    private int currentCameraType = -1;

    /**
     * mType is -1 until onActivityCreated reads the argument, so this returns -1 before then.
     */
    public int getType() {
        return mType;
    }

    public static MediaFragment newInstance(int type) {
        MediaFragment fragment = new MediaFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public MediaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        // Binding here fills mViewPager and viewSimpleSegmentView before onActivityCreated uses
        // them.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception during setup is logged and the rest of the setup is skipped. That can
        // leave the pager without an adapter or the bar without tabs.
        try {
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE);
        }
        mAlbumPageAdapter = new AlbumPageAdapter(getContext(), getChildFragmentManager());

            Log.d("123->", "TAG_CONNECT_CAMERA   onActivityCreated  mType="+mType);

        int[] tabs = null;
        if (mType == TYPE_CAMERA) {
            // The checks run in order and the first match wins; the last branch covers every other
            // camera.
            if (SCamera.isMStartDv(requireContext())) {
                currentCameraType = 1;
                mAlbumPageAdapter.addFragment(MSCameraMediaLibFragment.newInstance(1));
                mAlbumPageAdapter.addFragment(MSCameraMediaLibFragment.newInstance(2));
                mAlbumPageAdapter.addFragment(MSCameraMediaLibFragment.newInstance(3));
                tabs = new int[]{R.string.regular, R.string.emergency,R.string.photo};
            } else if (SCamera.isMStart8629Dv(requireContext())) {
                currentCameraType = 4;
                // The second argument passes on the camera type just recorded, here 4.
                mAlbumPageAdapter.addFragment(MSCameraMediaLibFragment.newInstance(1,currentCameraType));
                mAlbumPageAdapter.addFragment(MSCameraMediaLibFragment.newInstance(2,currentCameraType));
                mAlbumPageAdapter.addFragment(MSCameraMediaLibFragment.newInstance(3,currentCameraType));
                tabs = new int[]{R.string.regular, R.string.emergency,R.string.photo};
            }else if (SCamera.isQZDvIp(requireContext())) {
                currentCameraType = 2;
                mAlbumPageAdapter.addFragment(MSCameraMediaLibFragment.newInstance(1,2));
                mAlbumPageAdapter.addFragment(MSCameraMediaLibFragment.newInstance(2,2));
                mAlbumPageAdapter.addFragment(MSCameraMediaLibFragment.newInstance(3,2));
                tabs = new int[]{R.string.regular, R.string.emergency,R.string.photo};
            }else {
                currentCameraType = 3;
                mAlbumPageAdapter.addFragment(CameraMediaLibFragment.newInstance(1));
                mAlbumPageAdapter.addFragment(CameraMediaLibFragment.newInstance(2));
                // This branch has only two tabs, so the photo tab and pager index 2 do not exist
                // for this camera.
                tabs = new int[]{R.string.regular, R.string.emergency};
            }
        } else {
            // Types 1, 2 and 3 line up with the regular, emergency and photo tabs set below.
            mAlbumPageAdapter.addFragment(LocalMediaLibFragment.newInstance(1));
            mAlbumPageAdapter.addFragment(LocalMediaLibFragment.newInstance(2));
            mAlbumPageAdapter.addFragment(LocalMediaLibFragment.newInstance(3));
            tabs = new int[]{R.string.regular, R.string.emergency,R.string.photo};
        }
        mViewPager.setAdapter(mAlbumPageAdapter);
        // Keeping every page alive means each list is built once and is not torn down when the
        // user swipes away.
        mViewPager.setOffscreenPageLimit(mAlbumPageAdapter.getCount());

        viewSimpleSegmentView.setTabs(tabs);
        // The order of tabs must match the order in which the pages were added, because tab
        // positions map to pager positions.
        viewSimpleSegmentView.setupViewPager(mViewPager);
            viewSimpleSegmentView.setTabClickHandler(new SimpleSegmentView.TabClickHandler() {
                @Override
                public void onTabClick(int tab) {
                    // Tabs are identified by their string resource ids, and each one is mapped to
                    // the pager index its page was added at; for example, emergency maps to 1.
                    switch (tab){
                        case R.string.emergency:
                            selectTabItem(1);
                            break;
                        case R.string.regular:
                            selectTabItem(0);
                            break;
                        case R.string.photo:
                            selectTabItem(2);
                    }
                }
            });
        } catch (Exception e) {
            LogEx.logE(e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mUnbinder.unbind();
    }

    public int getCameraType() {
        return currentCameraType;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    private void selectTabItem(int position) {

        mViewPager.setCurrentItem(position);
    }

    /**
     * True until the first onStart, so the initial start does not send a visibility change.
     */
    private boolean firstShow = true;

    /**
     * Public flag set from outside this class. onStart and onStop report visibility only when it
     * is true.
     */
    public boolean isShowToUser = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the instance added with the tag camera reports visibility; hidden being true is
        // passed on as not visible.
        if ("camera".equals(getTag())) {
            System.out.println("==onHiddenChanged:  hidden=" + hidden);
            onVisibleChange(!hidden, 2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!firstShow) {
            if ("camera".equals(getTag()) && isShowToUser()) {
                onVisibleChange(true, 3);
            }
        }
        firstShow = false;
        System.out.println("==onVisibleChange:onStart");


    }

    @Override
    public void onStop() {
        super.onStop();
        if (!firstShow) {
            if ("camera".equals(getTag()) && isShowToUser()) {
                // Mirrors onStart: it reports the fragment as not visible, with source 3.
                onVisibleChange(false, 3);
            }
        }
    }

    private boolean isShowToUser() {
        return isShowToUser;
    }

    /**
     * Each camera kind is checked separately rather than with else, so more than one call runs if
     * several checks match. from is only logged: 2 for hidden changes and 3 for start and stop.
     * The checks use the context from UIUtils, not the fragment's.
     */
    public void onVisibleChange(boolean isVisible, int from) {
        System.out.println("==onVisibleChange:" + isVisible + " , " + getTag() + " , " + from + " , " + isVisible());
        if (SCamera.isMStartDv(UIUtils.getContext())) {
            MStartDv.getInstance().changeMode("Playback", isVisible);
        }

        if (SCamera.isMStart8629Dv(UIUtils.getContext())) {
            MStart8629Dv.getInstance().changeMode("Playback", isVisible);
        }

        if (SCamera.isQZDv(UIUtils.getContext())) {
            QZDv.getInstance().initMediaData("Playback", isVisible);
        }
    }
}
