/*
 * Reports network status to the main screen and runs a firmware update check for every stored
 * camera. The constructor starts listening for network changes and forwards each connection type
 * to the view until release. checkFirmwareUpdate sends one query per stored camera through a
 * FrmCheckUpdate and counts the answers in mFirmwareIndex against mFirmwareCount. It posts event
 * 20 once all queries have answered. Newer firmware that firmwareFileExists does not find locally
 * is queued for download.
 */
package com.peldevia.gekogear.presenter;

import android.content.Context;

import com.peldevia.gekogear.camera.firmware.FirmwareDownloadService;
import com.peldevia.gekogear.camera.firmware.FirmwareUpdateHelper;
import com.peldevia.gekogear.model.CameraModel;
import com.peldevia.gekogear.model.EventModel;
import com.peldevia.gekogear.model.FirmwareDownloadModel;
import com.peldevia.gekogear.model.FirmwareModel;
import com.peldevia.gekogear.presenter.impl.ISObjectPresenterView;
import com.peldevia.gekogear.presenter.impl.MainView;
import com.peldevia.gekogear.protocol.NetWorkRequest.NetWorkConnHelper;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.utils.MLog;

import java.util.List;

public class MainPresenter implements NetWorkConnHelper.OnNetWorkConnListener {
    private MainView mMainView;
    private Context mContext;
    private NetWorkConnHelper mNetWorkConnHelper;
    private FirmwareUpdateHelper mFirmwareUpdateHelper;
    /**
     * These hold the number of queries sent in the current round and the number answered so far;
     * the round ends when the second reaches the first.
     */
    private int mFirmwareCount;
    private int mFirmwareIndex;
    private FrmCheckUpdate mFrmCheckUpdate;

    public MainPresenter(Context context, MainView mainView) {
        mContext = context;
        mMainView = mainView;
        mNetWorkConnHelper = new NetWorkConnHelper();
        mNetWorkConnHelper.listener(mContext, this);
    }

    /**
     * 检查固件版本更新
     */
    public void checkFirmwareUpdate() {
        if (SCamera.isConnection(mContext)) {
            // 相机连接情况下不请求
            return;
        }

        if (mFirmwareUpdateHelper == null) {
            mFirmwareUpdateHelper = new FirmwareUpdateHelper(mContext);
        }
        // Both counters reset for a new round; mFirmwareCount is set only once the camera list is
        // known, just before the requests go out.
        mFirmwareCount = 0;
        mFirmwareIndex = 0;
        // The checker and its callback are built once and reused until a successful round ends and
        // clears them. The helper is cleared there too, so the next call creates both again.
        if (mFrmCheckUpdate == null) {
            mFrmCheckUpdate = new FrmCheckUpdate(new ISObjectPresenterView<FirmwareModel>() {
                @Override
                public void onObjSuccess(FirmwareModel model) {
                    MLog.log("请求固件成功");
                    mFirmwareIndex++;
                    if (model != null) {
                        String curVersion = mFirmwareUpdateHelper.getCameraVersion(model.firmware_model);
                        // Info is saved and a download queued only when the server version counts
                        // as newer and the file is not stored yet. When there is no newer version,
                        // the stored firmware and camera info for that model are removed.
                        if (FirmwareUpdateHelper.checkUpdate(curVersion, model.firmware_version)) {
                            if (!FirmwareUpdateHelper.firmwareFileExists(mContext, model.firmware_model, model.getVersion())) {
                                // 存在更新并且本地不存在的固件，保存信息并开始下载
                                mFirmwareUpdateHelper.putFirmwareInfo(model);
                                FirmwareDownloadModel firmwareDownloadModel = new FirmwareDownloadModel();
                                firmwareDownloadModel.remoteUrl = model.getDownloadUrl();
                                firmwareDownloadModel.hash = model.getHash();
                                firmwareDownloadModel.version = model.getVersion();
                                firmwareDownloadModel.fileName = model.getFileName();
                                firmwareDownloadModel.cameraModel = model.firmware_model;
                                FirmwareDownloadService.addDownloadTask(mContext, firmwareDownloadModel);
                            }
                        } else {
                            mFirmwareUpdateHelper.removeFirmwareInfo(model.firmware_model);
                            mFirmwareUpdateHelper.removeCameraInfo(model.firmware_model);
                        }
                    }
                    // Example: with three stored cameras mFirmwareCount is 3, and the third answer
                    // brings mFirmwareIndex to 3, so event 20 is sent and the checker and helper
                    // are dropped.
                    if (mFirmwareIndex >= mFirmwareCount) {
                        new EventModel(null, 20).send();
                        if (mFrmCheckUpdate != null) {
                            mFrmCheckUpdate.release();
                            mFrmCheckUpdate = null;
                        }
                        mFirmwareUpdateHelper = null;
                    }
                }

                @Override
                public void onObjFail(int msg) {
                    MLog.log("固件检查失败");
                    mFirmwareIndex++;
                    // A failed answer still counts toward the round, so event 20 is sent even when
                    // some queries fail.
                    if (mFirmwareIndex >= mFirmwareCount) {
                        new EventModel(null, 20).send();
                    }
                }
            });
        }
        // 请求所有已连接过的固件
        List<CameraModel> modelList = mFirmwareUpdateHelper.getAllCameraInfo();
        // With no stored cameras no request is sent, so neither callback runs and event 20 is not
        // posted.
        if (modelList != null && modelList.size() > 0) {
            mFirmwareCount = modelList.size();
            for (CameraModel cameraModel : modelList) {
                mFrmCheckUpdate.checkUpdate(cameraModel.model, cameraModel.version);
            }
        }
    }

    public void release() {
        mMainView = null;
        if (mNetWorkConnHelper != null) {
            mNetWorkConnHelper.unListener(mContext);
        }

        // Releasing the checker makes queries still in flight report to nobody.
        if (mFrmCheckUpdate != null) {
            mFrmCheckUpdate.release();
        }
    }

    @Override
    public void onNetWorkConnListener(int connType) {
        if (mMainView != null) {
            mMainView.onNetWorkStatus(connType);
        }
    }
}
