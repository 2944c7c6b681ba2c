/*
 * Keeps camera setting definitions in private preferences, one JSON string per camera model,
 * refreshes them from a server, and flattens them into a list for the settings screen. checkParams
 * queries the server, throttled by the time of the last stored result. saveParams writes accepted
 * models together with the update timestamps. getParams reads the stored JSON first and falls back
 * to a bundled asset of the same name. parseCameraParams then turns a model's sections into header
 * rows of type -1, each followed by its setting rows.
 */
package com.peldevia.gekogear.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.peldevia.gekogear.camera.params.JFCameraSettingItem;
import com.peldevia.gekogear.camera.params.ParamInterceptor;
import com.peldevia.gekogear.camera.params.ParamItem;
import com.peldevia.gekogear.camera.params.ParamSubItem;
import com.peldevia.gekogear.protocol.NetWorkRequest.SNetListener;
import com.peldevia.gekogear.protocol.NetWorkRequest.SNetWorkRequest;
import com.peldevia.gekogear.utils.DateUtils;
import com.peldevia.gekogear.utils.MLog;
import com.peldevia.gekogear.utils.NetUtils;
import com.peldevia.gekogear.utils.Tools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraParamPresenter {


    private static final String KEY_CHECK_TIME = "cm_param_time";  //上次有数据更新的时间点
    private static final String KEY_LAST_CHECK_TIME = "check_time"; //上次检查更新的时间点
    /**
     * Sent as synctime when no update time has been stored yet.
     */
    private static final String DEFAULT_TIME = "1462464000";
    private static final String PARAM_NAME = "camera_params";
    private static final String LOCAL_DIR = "caparams";
    private final SharedPreferences mPreferences;
    private Context mContext;
    /**
     * That is 600000 ms. Example: a check stored at time t and a new call at t plus 300000 ms give
     * between 300000, which is below the limit, so no request goes out.
     */
    private static final int CHECK_TIME = 10 * 60 * 1000;//每次允许去服务器检查更新的时间


    public CameraParamPresenter(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PARAM_NAME, Context.MODE_PRIVATE);
    }


    public void checkParams() {
        if (!NetUtils.isNetworkAvailable(mContext)) return;
        // This is 0 when no check has been recorded, so the first call always passes the throttle.
        // The value is written only when saveParams stores a model. After an empty or failed
        // response, the next call checks again.
        long lastCheckTime = mPreferences.getLong(KEY_LAST_CHECK_TIME, 0);
        long currentTime = System.currentTimeMillis();
        long between = currentTime - lastCheckTime;
        if (between < CHECK_TIME) {
            MLog.log("距离上次更新时间<600000 --->不用更新");
            return;
        }
        String cmParamTime = mPreferences.getString(KEY_CHECK_TIME, null);
        if (TextUtils.isEmpty(cmParamTime)) {
            cmParamTime = DEFAULT_TIME;
        }

        SNetWorkRequest<List<CameraParamModel>> request = new SNetWorkRequest<>(new SNetListener<List<CameraParamModel>>() {
            @Override
            public void onResponse(final List<CameraParamModel> response) {
                // Runs for any successful response, including a null or empty one; saveParams
                // ignores those.
                saveParams(response);
                MLog.log("相机参数保存成功---->>>" + (response != null ? response.size() : 0));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.log("相机参数获取失败");
            }
        });
        // The request goes out unsigned and carries the stored or default update time as synctime.
        // The result arrives asynchronously through the two listeners above.
        request.url("https://camera-sync.example:9099/api/driver/sync").addParam("synctime", cmParamTime).unSign().send();

    }

    /**
     * Same lookup with no interceptor.
     */
    public CameraParamModel getParams(String tag) {
        Log.d("1231453453","getParams:  ---------------  "+tag);
        return getParams(tag, null);
    }


    /**
     * Returns null when neither the stored JSON nor a bundled asset yields a model. Stored data
     * wins; the asset is read only when nothing is stored or the stored JSON fails to parse.
     */
    public CameraParamModel getParams(String cmModel, ParamInterceptor interceptor) {
        String data = null;
        CameraParamModel paramModel = null;
        Log.d("1231453453","getParams:  ---------------       "+cmModel);
        // Preferences are keyed by the camera model string, the same key saveParams writes under.
        data = mPreferences.getString(cmModel, null);
        Log.d("1231453453","getParams:  ---------------   "+data+"    "+cmModel);
        if (TextUtils.isEmpty(data)) {
            MLog.log("取资源文件夹下的驱动文件");
            String localData = readlocalData(cmModel);
            Log.d("1231453453","getParams:  ---------------   "+localData);
            if (!TextUtils.isEmpty(localData)) {
                paramModel = parseParams(localData, interceptor);
            }
        } else {
            MLog.log("取服务器下载到本地的文件");
            paramModel = parseParams(data, interceptor);
            //新下载的文件有问题，读资源文件夹下的文件
            if (paramModel == null) {
                String localData = readlocalData(cmModel);
                if (!TextUtils.isEmpty(localData)) {
                    paramModel = parseParams(localData, interceptor);
                }
            }
        }

        return paramModel;
    }

    /**
     * 解析相机参数
     *
     * @param data 待解析的数据
     * @return 成功返回相机参数model 失败返回null
     */
    private CameraParamModel parseParams(String data, ParamInterceptor interceptor) {
        Log.d("74545432","parseParams:  -------------------    "+data);
        CameraParamModel model = null;
        try {
            // Gson matches JSON keys to field names, such as is_enabled and International,
            // including the private fields of the nested section class.
            model = new Gson().fromJson(data, CameraParamModel.class);
            // The interceptor sees each row of the chosen language's sections, with rows sorted by
            // orderNo through getParamSubItem. The first true from onParams stops the walk, and
            // the same model is returned whether or not it stopped.
            if (interceptor != null && model != null) {
                List<? extends ParamItem> params = model.getParams();
                for (ParamItem item : params) {
                    List<? extends ParamSubItem> paramSubItem = item.getParamSubItem();
                    for (ParamSubItem subItem : paramSubItem) {
                        if(interceptor.onParams(subItem)){
                            return model;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 读取本地文件
     *
     * @param tag 资源文件名
     * @return 读取成功返回读取到的相机参数
     * 读取失败返回null
     */
    private String readlocalData(String tag) {
        if (TextUtils.isEmpty(tag)) return null;
        AssetManager assets = mContext.getAssets();
        try {
            // Reads the bundled asset caparams/<tag>. A missing asset lands in the catch and
            // yields null.
            InputStream is = assets.open(LOCAL_DIR + "/" + tag);
            return Tools.inputStreamToString(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 存储相机参数
     *
     * @param paramModels 待存储的相机参数
     */

    private void saveParams(List<CameraParamModel> paramModels) {
        // Only models whose trimmed version equals one of the two names below and whose camera
        // model is non-empty are stored. A model with a null version is skipped.
        if (paramModels == null || paramModels.size() <= 0) return;
        // Any exception is swallowed. Models committed before it stay stored, and the remaining
        // ones are dropped.
        try {
            Gson gson = new Gson();
            // Each accepted model commits its own edit, so with two accepted models both
            // timestamps are written twice and the later values stay. The timestamps change only
            // when at least one model is accepted.
            for (CameraParamModel model : paramModels) {
                String version = model.version;
                if (version == null) continue;

                if(!(TextUtils.equals("AKASO_LYCarDV", model.version.trim())||TextUtils.equals("CDV.001.001.003", model.version.trim()))){
                    continue;
                }
                String cameraModel;
                cameraModel = model.getCameraModel();
                if (TextUtils.isEmpty(cameraModel)) continue;
                // The whole model is stored as JSON, so getParams can parse it back into the same
                // class.
                String json = gson.toJson(model);
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis());
                editor.putString(KEY_CHECK_TIME, DateUtils.getUTCTimeStr());
                editor.putString(cameraModel, json);
                editor.commit();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Returns null when the model is null or has no sections for the current language or the
     * English fallback. Example: two sections with three and two rows give a header, up to three
     * rows, a header, then up to two rows.
     */
    public List<JFCameraSettingItem> parseCameraParams(CameraParamModel paramModel) {
        List<JFCameraSettingItem> settings = new ArrayList<>();
        try {
            List<? extends ParamItem> params = paramModel == null ? null : paramModel.getParams();
            if (paramModel == null || params == null) {
                Log.d("1231453453", "parseCameraParams:  ---------------  " + (null == params));
                return null;
            }
            for (ParamItem param : params) {
                JFCameraSettingItem temp = new JFCameraSettingItem();
                temp.title = getParamCaption(param.getTitle());
                // Type -1 marks a header, the same value the adapter uses to choose the title
                // layout.
                temp.type = -1;
                settings.add(temp);
                List<? extends ParamSubItem> subInfos = param.getParamSubItem();
                // A section without a row list keeps its header and has no rows.
                if (subInfos == null) continue;
                Log.d("1231654", "parseCameraParams:  --------------  " + subInfos.size());
                for (ParamSubItem item : subInfos) {
                    JFCameraSettingItem it = new JFCameraSettingItem();
                    it.type = item.getType();
                    // Titles and captions go through getParamCaption, so a key that names a string
                    // resource is shown localized.
                    it.title = getParamCaption(item.getTitle());
                    Log.d("123154612453534", "parseCameraParams:  ---------------   " + it.title);
                    it.cmd = item.getCmd();
                    it.index = item.getOrderNo();
                    it.isQuickSettings = item.getQuickSettingsId();
                    it.paramValue = item.getDefaultValue();
                    // The list source depends on cmd. 2002 takes the recorder's video size list;
                    // 3004, 3010 and 3011 take captions from the row's own JSON list; any other
                    // cmd takes captions from the recorder's itemList entry for that cmd, if one
                    // exists.
                    if (TextUtils.equals(it.cmd, "2002"))
                        it.setListValue(DriveRecorder.getInstance().videoSizeList);
                    else if (TextUtils.equals(it.cmd, "3004")
                            ||TextUtils.equals(it.cmd, "3010")
                            || TextUtils.equals(it.cmd, "3011")) {
                        List<String> keys = new ArrayList<>();
                        List<String> keyvalues = item.getParams();
                        if (null != keyvalues) {
                            for (String key : keyvalues)
                                keys.add(getParamCaption(key));
                            it.setListCaptions(keys);
                        }

                    } else {
                        List<String> keys = new ArrayList<>();
                        List<String> keyvalues = new ArrayList<>();
                        if (DriveRecorder.getInstance().itemList.containsKey(it.cmd)) {
                            keyvalues = DriveRecorder.getInstance().itemList.get(it.cmd);
                            if (null != keyvalues) {
                                for (String key : keyvalues)
                                    keys.add(getParamCaption(key));
                                it.setListCaptions(keys);
                            }

                        }
                    }
                    // A row is kept only when its list is non-empty, while its header stays even
                    // if every row of the section is dropped.
                    if (null != it.list && it.list.size() > 0)
                        settings.add(it);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception returns the items built before it, not null. Null comes back only when the
        // model is null or has no sections.
        return settings;
    }

    /**
     * 获取key字符串对应的本地字符串
     *
     * @param key key字符串
     * @return 返回key字符串对应的本地字符串
     */
    private String getParamCaption(String key) {
        String result = key;
        // Looks the key up as a string resource of this app. When none exists, the key itself is
        // shown.
        int resId = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
        // getIdentifier returns 0 when no resource matches, which leaves the raw key as the
        // result.
        if (resId > 0) {
            result = mContext.getResources().getString(resId);
        }
        return result;
    }
}
