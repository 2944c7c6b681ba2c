package com.peldevia.gekogear.camera.firmware;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.peldevia.gekogear.model.CameraModel;
import com.peldevia.gekogear.model.FirmwareInfoModel;
import com.peldevia.gekogear.model.FirmwareModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stored registry of the cameras seen (model -> firmware version) and of the firmware found for
 * them on the server (model -> FirmwareModel), in SharedPreferences. Downloaded files are kept under
 * files/firmware/&lt;model&gt;/&lt;version&gt;/.
 */
public class FirmwareUpdateHelper {
    private static final String CAMERA_INFO = "camera_info";
    private static final String FIRMWARE_INFO = "firmware_info";
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    private final Context mContext;
    private final SharedPreferences mCameras;
    private final SharedPreferences mFirmwares;
    private final Gson mGson = new Gson();

    public FirmwareUpdateHelper(Context context) {
        mContext = context;
        mCameras = context.getSharedPreferences(CAMERA_INFO, Context.MODE_PRIVATE);
        mFirmwares = context.getSharedPreferences(FIRMWARE_INFO, Context.MODE_PRIVATE);
    }

    /**
     * Remembers a camera: its model (first version line) and firmware version (second line).
     */
    public void putCameraInfo(String camVersion, String fwVersion) {
        if (TextUtils.isEmpty(camVersion)) {
            return;
        }
        mCameras.edit().putString(camVersion, fwVersion).apply();
    }

    public String getCameraVersion(String model) {
        return mCameras.getString(model, null);
    }

    public void removeCameraInfo(String model) {
        mCameras.edit().remove(model).apply();
    }

    public List<CameraModel> getAllCameraInfo() {
        List<CameraModel> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : new TreeMap<>(mCameras.getAll()).entrySet()) {
            CameraModel camera = new CameraModel();
            camera.model = entry.getKey();
            camera.version = (String) entry.getValue();
            list.add(camera);
        }
        return list;
    }

    public void putFirmwareInfo(FirmwareModel model) {
        mFirmwares.edit().putString(model.firmware_model, mGson.toJson(model)).apply();
    }

    public void removeFirmwareInfo(String model) {
        mFirmwares.edit().remove(model).apply();
    }

    public List<FirmwareModel> getAllFirmwareInfo() {
        List<FirmwareModel> list = new ArrayList<>();
        for (Object json : new TreeMap<>(mFirmwares.getAll()).values()) {
            list.add(mGson.fromJson((String) json, FirmwareModel.class));
        }
        return list;
    }

    /**
     * The stored firmware for this camera when it is newer than fwVersion and its file is
     * downloaded; null otherwise.
     */
    public FirmwareInfoModel checkFirmwareUpdate(String camVersion, String fwVersion) {
        String json = camVersion == null ? null : mFirmwares.getString(camVersion, null);
        if (json == null) {
            return null;
        }
        FirmwareModel firmware = mGson.fromJson(json, FirmwareModel.class);
        File file = firmwareFile(mContext, camVersion, firmware.getVersion());
        if (!checkUpdate(fwVersion, firmware.getVersion()) || file == null) {
            return null;
        }
        FirmwareInfoModel info = new FirmwareInfoModel();
        info.cameraModel = camVersion;
        info.cameraVersion = fwVersion;
        info.firmwareVersion = firmware.getVersion();
        info.filePath = file.getAbsolutePath();
        return info;
    }

    /**
     * True when latest is a newer version than current. Versions compare by their runs of digits,
     * numerically and in order ("V2.0" is newer than "V1.0.0", "V1.10" than "V1.9"); an unknown
     * version is never older or newer.
     */
    public static boolean checkUpdate(String current, String latest) {
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(latest)) {
            return false;
        }
        Matcher cur = DIGITS.matcher(current);
        Matcher last = DIGITS.matcher(latest);
        while (true) {
            boolean hasCur = cur.find();
            boolean hasLast = last.find();
            if (!hasCur && !hasLast) {
                return false;
            }
            long c = hasCur ? Long.parseLong(cur.group()) : 0;
            long l = hasLast ? Long.parseLong(last.group()) : 0;
            if (c != l) {
                return l > c;
            }
        }
    }

    public static boolean firmwareFileExists(Context context, String model, String version) {
        return firmwareFile(context, model, version) != null;
    }

    /**
     * The folder the file of this model and version is stored in.
     */
    static File firmwareDir(Context context, String model, String version) {
        return new File(context.getFilesDir(), "firmware/" + model + "/" + version);
    }

    /**
     * The downloaded file of this model and version, or null.
     */
    static File firmwareFile(Context context, String model, String version) {
        File[] files = firmwareDir(context, model, version).listFiles();
        return files != null && files.length > 0 ? files[0] : null;
    }
}
