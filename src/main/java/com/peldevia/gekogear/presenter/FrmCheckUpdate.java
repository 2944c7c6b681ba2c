/*
 * Sends one firmware update query per call and hands the parsed result, or a failure code, to a
 * view callback that is held until release. Each request carries the camera model and current
 * version as parameters and is tagged with this object.
 */
package com.peldevia.gekogear.presenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldevia.gekogear.model.FirmwareModel;
import com.peldevia.gekogear.presenter.impl.ISObjectPresenterView;
import com.peldevia.gekogear.protocol.NetWorkRequest.SNetListener;
import com.peldevia.gekogear.protocol.NetWorkRequest.SNetWorkRequest;

import java.util.List;

public class FrmCheckUpdate {
    private ISObjectPresenterView<FirmwareModel> mPresenterView;
    private ISObjectPresenterView<List<FirmwareModel>> mPresenterViews;

    public FrmCheckUpdate(ISObjectPresenterView<FirmwareModel> presenterView) {
        mPresenterView = presenterView;
    }

    /**
     * 检查固件更新
     *
     * @param camModel   相机的型号
     * @param versionStr 相机当前版本号
     */
    public void checkUpdate(String camModel, String versionStr) {

        // Concatenating with an empty string turns a null model or version into the text "null"
        // rather than failing. A null response is dropped without calling either callback.
        new SNetWorkRequest<FirmwareModel>(new SNetListener<FirmwareModel>() {

            @Override
            public void onResponse(FirmwareModel response) {
                if (mPresenterView != null && response != null) {
                    mPresenterView.onObjSuccess(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every network error is reported as code -1.
                if (mPresenterView != null) {
                    mPresenterView.onObjFail(-1);
                }
            }
        }).url("https://www.firmware-server.example:9099/api/firmware/download")
                .addParam("model", camModel + "").addParam("version", versionStr + "").setTag(this).send();

    }

    /**
     * Clearing the callback makes any response that arrives later be ignored.
     */
    public void release() {
        mPresenterView = null;
    }
}
