/*
 * Container page for the camera tab. On init it registers for events, has CamFrgPresenter load
 * page 0 into fl_container and creates the firmware helper. Connecting through onConnectionCam or
 * a tag 21 event needs SCamera.isConnection and then asks DriveRecorder for camera info; both
 * paths end in an upgrade dialog or in CamControlActivity. Tags 16 and 18 return to page 0, but
 * tag 16 does so only while isControl is true and only after the user confirms. isControl is
 * static, so all instances share it.
 */
package com.peldevia.gekogear.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.camera.ISCameraCallBack;
import com.peldevia.gekogear.camera.SCResponse;
import com.peldevia.gekogear.camera.SCameraInfo;
import com.peldevia.gekogear.camera.firmware.FirmwareUpdateHelper;
import com.peldevia.gekogear.factory.Constant;
import com.peldevia.gekogear.model.FirmwareInfoModel;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.presenter.CamFrgPresenter;
import com.peldevia.gekogear.presenter.impl.ICamFrgPresenter;
import com.peldevia.gekogear.ui.activity.CamControlActivity;
import com.peldevia.gekogear.ui.activity.CamSettingsActivity;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.ui.widget.CameraUpgradeDialog;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.peldevia.gekogear.utils.ToastTool;

import org.greenrobot.eventbus.Subscribe;

public class CamFragment extends SBaseFragment implements ICamFrgPresenter {

    /**
     * Hidden by showConnFragment, so it must be bound before that runs.
     */
    View mBackView;

    View mSettingView;

    private CamFrgPresenter mCamFrgPresenter;
    private FirmwareUpdateHelper mFirmwareUpdateHelper;
    private CameraUpgradeDialog mUpgradeDialog;
    /**
     * Set once an upgrade dialog has been shown. From then on onConnectionCam opens
     * CamControlActivity directly and skips the firmware check; this class never resets it.
     */
    private boolean isCheck = false;
    /**
     * Static, so the value outlives this fragment; this class only clears it, in showConnFragment.
     */
    public static boolean isControl;

    @Override
    public void bindRootView(View root) {
        ButterKnife.bind(this, root);
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        EventBusUtils.register(this);
        mCamFrgPresenter = new CamFrgPresenter(getChildFragmentManager(), R.id.fl_container, this);
        // Page 0 is loaded here and again by every showConnFragment call.
        mCamFrgPresenter.loadPage(0);
        mFirmwareUpdateHelper = new FirmwareUpdateHelper(getContext());
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        switch (event.tag) {
            case 16:
                disconnect();
                break;
            case 18:
                showConnFragment();
                break;
            // Unlike onConnectionCam, this path does not compare the version with
            // Constant.CAMERA_MODEL before checkUpdate.
            case 21:
                if (!checkCameraConnec()) return;
                DriveRecorder.getInstance().connection(new ISCameraCallBack() {
                    @Override
                    public void callBack(int code, Object object) {
                        if (code == DriveRecorder.CODE_SUCCESS) {
                            SCameraInfo info = (SCameraInfo) object;
                            mFirmwareUpdateHelper.putCameraInfo(info.getCameraVersion(), info.getFwVersion());
                            checkUpdate(info.getCameraVersion(), info.getFwVersion());
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void disconnect() {
        // While isControl is false, tag 16 does nothing: no dialog and no page change.
        if(isControl){
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setMessage(R.string.disconnect_from_the_camera);
            dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showConnFragment();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onConnectionCam() {
        if (!checkCameraConnec()) return;
        DriveRecorder.getInstance().connection(new ISCameraCallBack() {
            @Override
            public void callBack(int code, Object object) {
                if (code == DriveRecorder.CODE_SUCCESS) {
                    SCameraInfo info = (SCameraInfo) object;
                    // Example: after CamConnFragment has stored "HR800", a camera reporting
                    // "HR800" passes, while any other version gets the unavailable toast and goes
                    // no further.
                    if (!TextUtils.equals(info.getCameraVersion(), Constant.CAMERA_MODEL)) {
                        ToastTool.showShort(getContext(), R.string.the_device_is_temporarily_unavailable);
                        return;
                    }
                    mFirmwareUpdateHelper.putCameraInfo(info.getCameraVersion(), info.getFwVersion());
                    if (isCheck) showControlFragment();
                    else checkUpdate(info.getCameraVersion(), info.getFwVersion());
                }
            }
        });
    }

    private void checkUpdate(String cameraVesion, String firmwareVec){
        FirmwareInfoModel firmware = mFirmwareUpdateHelper.checkFirmwareUpdate(cameraVesion, firmwareVec);
        // A null result opens the control activity at once, so on the event 21 path any camera
        // version can reach it.
        if(firmware != null) showUpdateDialog(firmware);
        else showControlFragment();
    }

    private void showUpdateDialog(FirmwareInfoModel model){
        // If the connection check fails, isCheck stays unchanged and no dialog is shown.
        if (!checkCameraConnec()) return;
        mUpgradeDialog = new CameraUpgradeDialog(getContext());
        mUpgradeDialog.show();
        isCheck = true;
        mUpgradeDialog.setFirmware(model);
    }

    @Override
    public int getFragmentView() {
        return R.layout.fragment_cam_conn;
    }

    @Override
    public void onFrgCountChange(int count) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes an upgrade dialog that is still open so it does not stay on screen after detach;
        // unregistering here pairs with the register in initFragment.
        if(mUpgradeDialog != null && mUpgradeDialog.isShowing())
            mUpgradeDialog.dismiss();
        EventBusUtils.unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The presenter is null until initFragment runs, and the visibility hint can arrive before
        // that.
        if (mCamFrgPresenter != null) {
            mCamFrgPresenter.syncSetUserVisibleHint(isVisibleToUser);
        }
        // Unlike CamConnFragment, there is no SD-card check and no toast here; take(true) follows
        // the mode change whatever code it returns.
        if (isVisibleToUser && !isControl) {
            DriveRecorder.getInstance().changeCameraModel(1, new ISCameraCallBack<SCResponse>() {
                @Override
                public void callBack(int code, SCResponse object) {
                    DriveRecorder.getInstance().take(true, null);
                }
            });
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                showConnFragment();
                break;
            case R.id.iv_setting:
                startActivity(new Intent(getContext(), CamSettingsActivity.class));
                break;
        }
    }

    private void showConnFragment() {
        mCamFrgPresenter.loadPage(0);
        mBackView.setVisibility(View.GONE);
        mSettingView.setVisibility(View.GONE);
        isControl = false;
    }

    private void showControlFragment() {
        // There is no request code and no launch gate, so each call starts the activity again.
        startActivity(new Intent(getContext(), CamControlActivity.class));
    }

    private boolean checkCameraConnec() {
        // Only the connection state is checked here; this page has no special routing for
        // particular camera types.
        if (SCamera.isConnection(getContext())) {
            return true;
        }
        AlertDialog.Builder dig = new AlertDialog.Builder(getContext());
        dig.setMessage(getString(R.string.check_cam_connection_tip));
        dig.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                // The Wi-Fi picker is started with FLAG_ACTIVITY_NEW_TASK, unlike CamConnFragment,
                // which opens the Wi-Fi settings screen without it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        dig.setNegativeButton(getString(R.string.dialog_cancel), null);
        dig.show();
        return false;
    }
}
