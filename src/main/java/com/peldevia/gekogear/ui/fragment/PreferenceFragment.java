/*
 * Fills in the version line once the base fragment initialises. Each time the page becomes
 * visible, it restores the title bar status colour; when the free space counter is above 1, it
 * also puts the recorder into record mode and then calls take. The binding class wires click
 * handling to four views.
 */
package com.peldevia.gekogear.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.app.DriveApp;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.camera.ISCameraCallBack;
import com.peldevia.gekogear.camera.SCResponse;
import com.peldevia.gekogear.ui.activity.FirmwareActivity;
import com.peldevia.gekogear.ui.activity.GuideActivity;
import com.peldevia.gekogear.ui.activity.UserGuideActivity;
import com.peldevia.gekogear.utils.DisplayUtils;
import com.peldevia.gekogear.utils.MLog;
import com.peldevia.gekogear.utils.Tools;

/**
 * About page that shows the app version and opens the user guides, the first-use guide and the firmware list.
 */
public class PreferenceFragment extends SBaseFragment {

    /**
     * Filled by the binding class during bindRootView; initFragment depends on it being set by
     * then.
     */
    TextView mTvVersion;


    @Override
    public void bindRootView(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        String version = Tools.getAPPVersion(getContext());
        // The version label and the app version are joined with a colon and no space.
        String text = getString(R.string.version) + ":" + version;
        mTvVersion.setText(text);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //关于页面显示,取消沉浸式状态栏
            DisplayUtils.setStatusBar(getActivity(), getResources().getColor(R.color.title_bar_background));

            // Runs only when DriveApp.SDCardFreeSpaceNum is greater than 1; at 1 or less the
            // camera mode is left unchanged.
            if (DriveApp.SDCardFreeSpaceNum > 1) {
                DriveRecorder.getInstance().changeCameraModel(DriveRecorder.CAMERA_MODEL_RECORD, new ISCameraCallBack<SCResponse>() {
                    @Override
                    public void callBack(int code, SCResponse response) {
                        MLog.log("关于界面可见,改变相机模式");
                        // take(true, null) is called whatever code the mode change returns, once
                        // the callback fires.
                        DriveRecorder.getInstance().take(true, null);
                    }
                });
            }
        }
    }

    /**
     * install opens the guide with type 0 and use opens it with type 1; guide opens the first-use guide and
     * firmware the firmware list. Other ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.install:
                Intent intent = new Intent(getActivity(), UserGuideActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.use:
                Intent intent1 = new Intent(getActivity(), UserGuideActivity.class);
                intent1.putExtra("type", 1);
                startActivity(intent1);
                break;
            case R.id.guide:
                startActivity(new Intent(getActivity(), GuideActivity.class));
                break;
            case R.id.firmware:
                startActivity(new Intent(getActivity(), FirmwareActivity.class));
                break;
        }
    }

    @Override
    public int getFragmentView() {
        return R.layout.frg_preference;
    }

}
