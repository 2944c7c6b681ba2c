/*
 * Connection page for a camera. A tap on the connect button, or a tag 21 event, first passes
 * checkCameraConnec. That check sends three camera types to MstartPreviewActivity and, when no
 * camera connection is found, offers Wi-Fi settings. Only after that does the page ask
 * DriveRecorder for camera info. A successful connection whose version is one of five accepted
 * strings stores that version in Constant.CAMERA_MODEL, hands the info to the firmware helper and
 * opens CamControlActivity, which the toCamControlActivity gate lets start only once until it is
 * re-armed. Event 21 checks for a firmware update first and shows an upgrade dialog when one
 * exists. Becoming visible sends a mode change and a take command to the camera.
 */
package com.peldevia.gekogear.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.app.DriveApp;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.camera.ISCameraCallBack;
import com.peldevia.gekogear.camera.SCResponse;
import com.peldevia.gekogear.camera.SCameraInfo;
import com.peldevia.gekogear.camera.firmware.FirmwareUpdateHelper;
import com.peldevia.gekogear.factory.Constant;
import com.peldevia.gekogear.model.FirmwareInfoModel;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.mstart.ui.MstartPreviewActivity;
import com.peldevia.gekogear.ui.activity.CamControlActivity;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.ui.widget.CameraUpgradeDialog;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.peldevia.gekogear.utils.MLog;
import com.peldevia.gekogear.utils.ToastTool;
import com.peldevia.gekogear.utils.Tools;

import org.greenrobot.eventbus.Subscribe;

public class CamConnFragment extends Fragment {


    /**
     * Assigned and cleared by CamConnFragment_ViewBinding, which also routes its debounced clicks
     * to onClick.
     */
    View mBtnConn;

    /**
     * Once true, the tipclosegps toast in setUserVisibleHint is not shown again by this instance.
     */
    boolean IsShowTips;

    /**
     * Bound from tv_nettip; its visibility follows Tools.isMobleConnected each time
     * isMobleConnected runs.
     */
    TextView mTvNettip;

    private FirmwareUpdateHelper mFirmwareUpdateHelper;
    private CameraUpgradeDialog mUpgradeDialog;
    private Unbinder mUnbinder;
    private boolean isCheck = false;
    /**
     * Launch gate for CamControlActivity. Each launch clears it, and a RESULT_OK for request 100
     * or a tag 17 event sets it again, so at most one launch is outstanding.
     */
    private Boolean toCamControlActivity = true;
    /**
     * Kept from onAttach and used by isMobleConnected.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frg_cam_conn_part1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here, once the view exists, means mBtnConn and mTvNettip are set before onResume
        // calls isMobleConnected; mUnbinder is released in onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBusUtils.register(this);
        // The helper is created only here, so event 21 and connectionCam rely on onActivityCreated
        // having run.
        mFirmwareUpdateHelper = new FirmwareUpdateHelper(getContext());
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Tag 17 re-arms the launch gate. Tag 21 connects and then runs checkUpdate; with no
        // update, that calls connectionCam, which checks the connection and connects a second
        // time.
        switch (event.tag) {
            case 17:
                toCamControlActivity = true;
                break;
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

    /**
     * Entry point for onClick and checkUpdate. The callback acts only on CODE_SUCCESS; any other
     * code is dropped without feedback.
     */
    public void connectionCam() {
        if (!checkCameraConnec()) return;
        DriveRecorder.getInstance().connection(new ISCameraCallBack() {
            @Override
            public void callBack(int code, Object object) {
                if (code == DriveRecorder.CODE_SUCCESS) {
                    SCameraInfo info = (SCameraInfo) object;
                    // A camera version of "error" counts as a failed connection.
                    if (TextUtils.equals("error", info.getCameraVersion())) {
                        ToastTool.showShort(getContext(), R.string.conn_fail);
                        return;
                    }
                    // Matching is exact and case-sensitive. The matched string becomes the global
                    // Constant.CAMERA_MODEL that CamFragment.onConnectionCam later compares
                    // against. Example: "HR800" sets CAMERA_MODEL to "HR800", while "HR800 " with
                    // a trailing space falls through to the unavailable toast.
                    if (TextUtils.equals(info.getCameraVersion(), "AKASO_LYCarDV")) {
                        Constant.CAMERA_MODEL = "AKASO_LYCarDV";
                    } else if (TextUtils.equals(info.getCameraVersion(), "CDV.001.001.003")) {
                        Constant.CAMERA_MODEL = "CDV.001.001.003";
                    } else if (TextUtils.equals(info.getCameraVersion(), "526FW_LOK_V2.28")) {
                        Constant.CAMERA_MODEL = "526FW_LOK_V2.28";
                    } else if (TextUtils.equals(info.getCameraVersion(), "REGULAR_0623_001")) {
                        Constant.CAMERA_MODEL = "REGULAR_0623_001";
                    }else if (TextUtils.equals(info.getCameraVersion(), "HR800")) {
                        Constant.CAMERA_MODEL = "HR800";
                    } else {
                        ToastTool.showShort(getContext(), R.string.the_device_is_temporarily_unavailable);
                        return;
                    }
                    // On this path the info is stored only after the model check passes; event 21
                    // stores it before any check.
                    mFirmwareUpdateHelper.putCameraInfo(info.getCameraVersion(), info.getFwVersion());
                    toControlActivity();
                }
            }
        });
    }

    /**
     * When an update is available, only the upgrade dialog is shown and the control screen is not
     * opened. Otherwise the usual connection, with its model check, opens it.
     */
    private void checkUpdate(String cameraVesion, String firmwareVec){
        // Any non-null model goes to the dialog; a null result falls back to the connection path.
        FirmwareInfoModel firmware = mFirmwareUpdateHelper.checkFirmwareUpdate(cameraVesion, firmwareVec);
        if(firmware != null){
            showUpdateDialog(firmware);
        }else{
            connectionCam();
        }
    }

    private void toControlActivity() {
        // Example: the first success starts the activity with request 100 and clears the gate. A
        // second success before that activity returns RESULT_OK only shows a toast.
        if(toCamControlActivity){
            startActivityForResult(new Intent(getContext(), CamControlActivity.class), 100);
            toCamControlActivity = false;
        }else{
            ToastTool.showLongCenter(getContext(), "实时流已经打开不能重复进入");
        }
    }

    private void showUpdateDialog(FirmwareInfoModel model) {
        // When the connection check fails, no dialog appears; the check itself may start a preview
        // activity or open the Wi-Fi prompt instead.
        if (!checkCameraConnec()) return;
        mUpgradeDialog = new CameraUpgradeDialog(getContext());
        mUpgradeDialog.show();
        isCheck = true;
        mUpgradeDialog.setFirmware(model);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as RESULT_CANCELED after back navigation, leaves the gate closed
        // until a tag 17 event arrives.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK )
            toCamControlActivity = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with register in onActivityCreated: a destroyed page no longer reacts to events.
        EventBusUtils.unregister(this);
        mUnbinder.unbind();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_conn) {
            // Refreshes the mobile-network tip before trying to connect.
            isMobleConnected();
            connectionCam();
        }
    }

    private boolean checkCameraConnec() {
        // The first matching check wins. Each of these three camera types opens
        // MstartPreviewActivity with its own type extra and returns false, so callers stop even
        // though a camera was found.
        if (SCamera.isMStartDv(getContext())) {
            Intent intent = new Intent(requireContext(), MstartPreviewActivity.class);
            intent.putExtra("type", MstartPreviewActivity.DV_TYPE_M_START);
            startActivity(intent);
            return false;
        } else if (SCamera.isMStart8629Dv(getContext())) {
            Intent intent = new Intent(requireContext(), MstartPreviewActivity.class);
            intent.putExtra("type", MstartPreviewActivity.DV_TYPE_M_START_8629);
            startActivity(intent);
            return false;
        } else if (SCamera.isQZDv(getContext())) {
            Intent intent = new Intent(requireContext(), MstartPreviewActivity.class);
            intent.putExtra("type", MstartPreviewActivity.DV_TYPE_QZ);
            startActivity(intent);
            return false;
        }

        // For other cameras the method returns false right after showing the dialog, without
        // waiting for the user's choice.
        if (SCamera.isConnection(getContext())) return true;
        AlertDialog.Builder dig = new AlertDialog.Builder(getContext());
        dig.setMessage(getString(R.string.check_cam_connection_tip));
        dig.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        dig.setNegativeButton(getString(R.string.dialog_cancel), null);
        dig.show();
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MLog.log("连接界面是否可见>>>>" + isVisibleToUser);
        // Runs only when SDCardFreeSpaceNum is above 1: a value of 2 passes, while 1 or 0 does
        // not. take(true) is sent whatever code the mode change returns.
        if (isVisibleToUser && DriveApp.SDCardFreeSpaceNum > 1) {
            Log.d("4513213", "setUserVisibleHint:  ------------------   首页发一次录像模式");
            DriveRecorder.getInstance().changeCameraModel(1, new ISCameraCallBack<SCResponse>() {
                @Override
                public void callBack(int code, SCResponse object) {
                    if (code == DriveRecorder.CODE_SUCCESS && !IsShowTips) {
                        ToastTool.showShort(getContext(),R.string.tipclosegps);
                        IsShowTips = true;
                    }
                    DriveRecorder.getInstance().take(true, null);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isMobleConnected();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    private void isMobleConnected() {
        // mTvNettip must already be bound here, which holds for the calls from onResume and
        // onClick.
        if (Tools.isMobleConnected(mContext)) {
            mTvNettip.setVisibility(View.VISIBLE);
        } else {
            mTvNettip.setVisibility(View.GONE);
        }
    }
}
