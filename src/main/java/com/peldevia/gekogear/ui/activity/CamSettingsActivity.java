/*
 * Shows the camera's adjustable settings as a list and sends the user's changes to the camera.
 * onCreate builds the rows from the stored parameter model for Constant.CAMERA_MODEL and binds
 * them to the RecyclerView. It then asks the DriveRecorder singleton for the current values, which
 * getCameraSetting writes into those same row objects. A row tap reaches onItemClick, which,
 * depending on the row type, opens a choice dialog, flips a switch or runs a command, sometimes
 * after a confirmation. The requests these paths send share one progress dialog, which their
 * callbacks close before reporting by toast. A WifiStateHelper listens from onCreate until
 * onDestroy or disconnect stops it.
 */
package com.peldevia.gekogear.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.camera.CameraParamModel;
import com.peldevia.gekogear.camera.CameraParamPresenter;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.camera.ISCameraCallBack;
import com.peldevia.gekogear.camera.JFSettingAdapter;
import com.peldevia.gekogear.camera.SCResponse;
import com.peldevia.gekogear.camera.params.JFCameraSettingItem;
import com.peldevia.gekogear.factory.Constant;
import com.peldevia.gekogear.helper.WifiStateHelper;
import com.peldevia.gekogear.interfaces.WifiStateChangeListener;
import com.peldevia.gekogear.ui.widget.CarNumSettingDialog;
import com.peldevia.gekogear.ui.widget.WifiSettingDialog;
import com.peldevia.gekogear.utils.DisplayUtils;
import com.peldevia.gekogear.utils.ToastTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the adapter's row-click listener and the Wi-Fi helper's listener; onCreate
 * registers this one instance in both roles.
 */
public class CamSettingsActivity extends BaseActivity implements JFSettingAdapter.JFItemClickListener, WifiStateChangeListener {
    @BindView(R.id.rl_list)
    RecyclerView mRecyclerView;
    private JFSettingAdapter mAdapter;
    private DriveRecorder driveRecorder;
    /**
     * Rows shared with the adapter and edited in place by the reply handler and doSetting. The
     * list stays null when no parameter model is found, and in that case no adapter is created
     * either.
     */
    private List<JFCameraSettingItem> mDatas;
    /**
     * One dialog instance is shown for every write request and dismissed in that request's
     * callback.
     */
    private ProgressDialog mProgressDialog;
    private WifiStateHelper mWifiStateHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_settings);
        DisplayUtils.setStatusBar(this, getResources().getColor(R.color.title_bar_background));
        ButterKnife.bind(this);

        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it before the camera replies.
        mProgressDialog.setCancelable(false);
        driveRecorder = DriveRecorder.getInstance();
        // This activity is passed as both context and listener, so the helper's connection events
        // arrive at disconnect and connect below.
        mWifiStateHelper = new WifiStateHelper(this, this);
        mWifiStateHelper.startListen();

        // The reply to this call is not used; the callback body is empty.
        driveRecorder.take(false, new ISCameraCallBack<SCResponse>() {
            @Override
            public void callBack(int val, SCResponse data) {

            }
        });
        CameraParamPresenter presenter = new CameraParamPresenter(CamSettingsActivity.this);
        // When this returns null, no rows, layout manager or adapter are set up, and the screen
        // stays empty.
        CameraParamModel params = presenter.getParams(Constant.CAMERA_MODEL);
        // These nested loops only log the sub-item titles. The null checks in the loop conditions
        // skip a missing model and any section without sub-items.
        for (int i = 0; params != null && i < params.International.size(); i++) {
            for (int i1 = 0; i1 < params.International.get(i).section_array.size(); i1++) {
                for (int i2 = 0; params.International.get(i).section_array.get(i1).getParamSubItem() != null && i2 < params.International.get(i).section_array.get(i1).getParamSubItem().size(); i2++) {
                    Log.d("123131433", "onCreate:  ----------------  " + params.International.get(i).section_array.get(i1).getParamSubItem().get(i2).getTitle());
                }
            }
        }

        if (params != null) {
            // Flattens the model into the rows the adapter shows. The loop below calls size on the
            // result, so it must not be null.
            mDatas = presenter.parseCameraParams(params);
            Log.d("1231453453", "onCreate: -----mDatas-------------   " + (mDatas == null));
            for (int i = 0; i < mDatas.size(); i++) {
                Log.d("123154612", "onCreate:  ----------------   " + mDatas.get(i).title);
            }
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter receives this activity as its click listener, so row taps come back to
            // onItemClick.
            mAdapter = new JFSettingAdapter(this, mDatas, this);
            mRecyclerView.setAdapter(mAdapter);

        }
        // Runs even without parameters; its callback then drops the reply, because mDatas is still
        // null.
        getCameraSetting();

    }

    /**
     * Reads the camera's current values into the items. The reply map is keyed by each item's cmd
     * string. An item whose cmd is absent, or whose reply value is empty, keeps its existing
     * paramValue. Without parameters (no list) the reply is ignored.
     */
    private void getCameraSetting() {
        driveRecorder.getPreferences(new ISCameraCallBack<Map<String, String>>() {
            @Override
            public void callBack(int val, Map<String, String> data) {
                if (val == DriveRecorder.CODE_SUCCESS && mDatas != null) {
                    Log.d("123131312323", "callBack:  ----------------    " + data.toString());
                    for (JFCameraSettingItem d : mDatas) {
                        if (data.containsKey("" + d.cmd)) {
                            String t = data.get("" + d.cmd);
                            // For cmd 2002, a reply of 12 is stored as 1 and a reply of 4 as 0;
                            // any other reply passes through unchanged.
                            if (d.cmd.equals("2002")) {//调整设置值为与系统保持一直
                                if (t.equals("12")) {
                                    t = "1";//依据摄像头设置 用户界面的值为 1;
                                }
                                if (t.equals("4")) {
                                    t = "0";
                                }
                            }

                            if (!TextUtils.isEmpty(t)) {
                                d.paramValue = t;
                                Log.d("123131312323", "callBack:  ----------------    " + d.paramValue);
                            }
                        }
                    }
                    // Redraws every row once, after the whole reply has been applied. This line is
                    // reached only when mDatas is set, which is also the only case in which
                    // mAdapter was created.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * A single builder serves every choice dialog, so each showListPreference call overwrites its
     * title and items before showing it.
     */
    private AlertDialog.Builder mBuilder;

    /**
     * type is the row type. 0 opens a single-choice list, 1 flips a switch, 4 runs the command
     * directly, and 5 and 6 ask for confirmation first. Any other type does nothing.
     */
    @Override
    public void onItemClick(int type, int position) {
        switch (type) {
            case 0:
                showListPreference(position);
                break;
            case 1:
                JFCameraSettingItem item = mDatas.get(position);
                // The flag is flipped before the request is sent. doSetting then sends 1 for on
                // and 0 for off, so tapping a switch that is off sends 1.
                item.toggle = !item.toggle;
                doSetting(position, item.toggle ? 1 + "" : 0 + "");
                break;
            case 4:
                runCommand(mDatas.get(position).cmd);
                break;
            case 5:
                showTipDialog(position);
                break;
            case 6:
                showTipDialog(position);
                break;
        }

    }

    /**
     * Full-name labels for the language row (cmd 3008), rebuilt on each call at the same indices
     * as the option codes.
     */
    private String[] language;

    private void showListPreference(final int position) {
        if (mDatas == null || mDatas.size() == 0) return;
        final JFCameraSettingItem item = mDatas.get(position);
        List<String> data = new ArrayList<>();
        // paramValue must hold a decimal index, because Integer.valueOf throws
        // NumberFormatException on anything else. The parsed value is the row that starts out
        // checked.
        final int checkIndex = Integer.valueOf(item.paramValue);
        for (int i = 0; i < item.list.size(); i++) {
            JFCameraSettingItem.Items items = item.list.get(i);
            // Options with an empty value are left out, so the dialog's row indices count only the
            // non-empty options.
            if (!TextUtils.isEmpty(items.value)) {
                data.add(items.value);
            }
        }
        // If no option is left, no dialog is shown.
        if (data.size() == 0) return;
        String[] datas = data.toArray(new String[data.size()]);
        if (item.cmd.equals("3008")) {//更改为显示 全写
            language = new String[datas.length];
            for (int i = 0; i < datas.length; i++) {
                // Each known code is swapped for its label at the same index, so the chosen
                // position still lines up with the option codes.
                if (datas[i].equals("EN")) {
                    language[i] = "English";
                } else if (datas[i].equals("FR")) {
                    language[i] = "Français";
                } else if (datas[i].equals("ES")) {
                    language[i] = "Español";
                } else if (datas[i].equals("PO")) {
                    language[i] = "Portugues";
                } else if (datas[i].equals("DE")) {
                    language[i] = "Deutsch";
                } else if (datas[i].equals("IT")) {
                    language[i] = "Italiano";
                } else if (datas[i].equals("SC")) {
                    language[i] = "简体中文";
                } else if (datas[i].equals("TC")) {
                    language[i] = "繁體中文";
                } else if (datas[i].equals("RU")) {
                    language[i] = "Pyccknn";
                } else if (datas[i].equals("JP")) {
                    language[i] = "日本語";
                } else if (datas[i].equals("AR")) {
                    language[i] = "عربي";
                }
            }
        }
        for (int i = 0; i < datas.length; i++) {
            Log.d("4513213", "showListPreference:  -----------   " + datas[i] + "     " + item.title);
        }
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this);
        }
        mBuilder.setTitle(item.title + "");
        if (item.cmd.equals("3008")) {//语言
            mBuilder.setSingleChoiceItems(language, checkIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Picking the row that is already checked closes the dialog without sending
                    // anything.
                    if (which == checkIndex) return;
                    // The position of the chosen row is sent, not its label; picking the third row
                    // sends "2".
                    doSetting(position, which + "");

                }
            });
        } else {
            mBuilder.setSingleChoiceItems(datas, checkIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == checkIndex) return;
                    doSetting(position, which + "");

                }
            });
        }

        // Builds and shows a fresh dialog from the builder's current title and items.
        mBuilder.show();

    }

    /**
     * Sends one setting to the camera. The new value is stored on the item and the list refreshed
     * only when the camera reports success with state code 0. Otherwise the item keeps its old
     * value, and the list is redrawn so a switch row's flag goes back to that value.
     */
    private void doSetting(final int position, final String value) {
        // Shown before the request and dismissed as the first step of the callback, whatever the
        // result.
        mProgressDialog.show();
        final JFCameraSettingItem item = mDatas.get(position);
        driveRecorder.setting(item.cmd, value, new ISCameraCallBack<SCResponse>() {
            @Override
            public void callBack(int val, SCResponse data) {
                mProgressDialog.dismiss();
                // A result code that is neither CODE_ERROR nor CODE_SUCCESS only closes the
                // progress dialog.
                if (val == DriveRecorder.CODE_ERROR) {
                    ToastTool.showShort(CamSettingsActivity.this, R.string.setup_failed);
                    mAdapter.notifyDataSetChanged();
                } else if (val == DriveRecorder.CODE_SUCCESS) {
                    // A success code combined with a non-zero state code goes to the else branch,
                    // which only redraws the rows.
                    if (val == DriveRecorder.CODE_SUCCESS && data.getStateCode() == 0) {
                        // For cmd 2003, the option index is copied into
                        // DriveRecorder.LoopRecordtime: 0 becomes 0, 1 becomes 60, 2 becomes 180
                        // and 3 becomes 300. Any other value leaves it unchanged.
                        if (item.cmd.equals("2003")) {
                            if (value.equals("0")) {
                                driveRecorder.LoopRecordtime = 0;
                            } else if (value.equals("1")) {
                                driveRecorder.LoopRecordtime = 60;
                            } else if (value.equals("2")) {
                                driveRecorder.LoopRecordtime = 180;
                            } else if (value.equals("3")) {
                                driveRecorder.LoopRecordtime = 300;
                            }
                        }
                        ToastTool.showShort(CamSettingsActivity.this, R.string.setup_successfully);

                        // The value is stored only after the camera accepts it, so the redraw
                        // shows the new choice.
                        mDatas.get(position).paramValue = value;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    private void showTipDialog(final int position) {
        if (mDatas == null || mDatas.size() == 0) return;
        final JFCameraSettingItem item = mDatas.get(position);
        if (item == null) return;
        // Captured as a final local so the OK listener sends this same command.
        final String cmd = item.cmd;
        String msg;
        final String title = this.getResources().getString(R.string.set_waring);
        // Format (3010) and reset (3011) get fixed warning texts. Any other command uses the first
        // option's value as the message, so such items need a non-empty list.
        if (TextUtils.equals(cmd, "3010")) {
            msg = this.getResources().getString(R.string.formate_waring);
        } else if (TextUtils.equals(cmd, "3011")) {
            msg = this.getResources().getString(R.string.restart_waring);
        } else {
            msg = item.list.get(0).value;
        }
        // Cancel only closes the dialog; only OK goes on to runCommand.
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setNegativeButton(getString(R.string.dialog_cancel), null).setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runCommand(cmd);
            }
        }).create().show();
    }

    /**
     * Dispatches on cmd: 3011 resets the camera, 3010 formats its card, and 3004 and 3034 open
     * input dialogs first. Any other cmd does nothing.
     */
    private void runCommand(String cmd) {
        if (TextUtils.equals(cmd, "3011")) {
            mProgressDialog.show();
            driveRecorder.reSetCamera(new ISCameraCallBack<SCResponse>() {
                @Override
                public void callBack(int val, SCResponse data) {
                    mProgressDialog.dismiss();
                    if (val == DriveRecorder.CODE_SUCCESS) {
                        ToastTool.showShort(CamSettingsActivity.this, R.string.reset_successfully);
                        // After a successful reset, MainActivity is started with
                        // FLAG_ACTIVITY_NEW_TASK and this screen finishes.
                        Intent it = new Intent(CamSettingsActivity.this, MainActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                        CamSettingsActivity.this.finish();
                    } else {
                        ToastTool.showShort(CamSettingsActivity.this, R.string.reset_failed);
                    }
                }
            });
        } else if (TextUtils.equals(cmd, "3010")) {
            mProgressDialog.show();
            driveRecorder.formatCameraSDCard(new ISCameraCallBack<SCResponse>() {
                @Override
                public void callBack(int val, SCResponse data) {
                    mProgressDialog.dismiss();
                    if (val == DriveRecorder.CODE_SUCCESS) {
                        ToastTool.showShort(CamSettingsActivity.this, R.string.format_successfully);
                    } else {
                        ToastTool.showShort(CamSettingsActivity.this, R.string.format_failed);
                    }
                }
            });
        } else if (TextUtils.equals(cmd, "3004")) {
            final WifiSettingDialog wifiSettingDialog = new WifiSettingDialog(this);
            wifiSettingDialog.setNegativeButton(getString(R.string.dialog_cancel), null).setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String ssid = wifiSettingDialog.getSsid();
                    String pws = wifiSettingDialog.getPassword();
                    // Both fields must be filled in; otherwise the empty-field tip is shown and
                    // nothing is sent.
                    if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(pws)) {
                        // A password shorter than 8 characters gets the password tip and is not
                        // sent: 7 characters is refused, 8 is accepted.
                        if (TextUtils.isEmpty(ssid) || pws.length() < 8) {
                            ToastTool.showShort(CamSettingsActivity.this, getString(R.string.tip_setting_wifi_pass));
                            return;
                        }
                        mProgressDialog.show();
                        driveRecorder.setCameraWifi(ssid, pws, new ISCameraCallBack<SCResponse>() {
                            @Override
                            public void callBack(int requestCode, SCResponse response) {
                                mProgressDialog.dismiss();
                                // Only success with state code 0 is reported; any other outcome
                                // just closes the progress dialog without a message.
                                if (requestCode == DriveRecorder.CODE_SUCCESS && response.getStateCode() == 0) {
                                    ToastTool.showLongCenter(CamSettingsActivity.this, getString(R.string.wifi_modify_success_tip));
                                }
                            }
                        });
                    } else {
                        ToastTool.showShort(CamSettingsActivity.this, getString(R.string.tip_setting_wifi_empty));
                    }
                }
            });
            wifiSettingDialog.show();
        } else if (TextUtils.equals(cmd, "3034")) {
            final CarNumSettingDialog carNumSettingDialog = new CarNumSettingDialog(this);
            carNumSettingDialog.setNegativeButton(R.string.dialog_cancel, null);
            carNumSettingDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String carNum = carNumSettingDialog.getCarNum();
                    // An empty entry shows a tip and sends nothing; the progress dialog opens only
                    // for a non-empty value.
                    if (TextUtils.isEmpty(carNum)) {
                        ToastTool.showShort(CamSettingsActivity.this, getString(R.string.tip_setting_carnum_empty));
                    } else {
                        mProgressDialog.show();
                        driveRecorder.setCarNum(carNum, new ISCameraCallBack<SCResponse>() {
                            @Override
                            public void callBack(int requestCode, SCResponse response) {
                                mProgressDialog.dismiss();
                                if (requestCode == DriveRecorder.CODE_SUCCESS && response.getStateCode() == 0) {
                                    ToastTool.showLongCenter(CamSettingsActivity.this, getString(R.string.setup_successfully));
                                }
                            }
                        });
                    }
                }
            });
            carNumSettingDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the listening that started in onCreate.
        mWifiStateHelper.stopListen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, and passes no
        // callback.
        driveRecorder.take(false, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void disconnect() {
        // Listening stops before the dialog appears. OK then leaves the screen through
        // onBackPressed.
        mWifiStateHelper.stopListen();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.disconnect_from_the_camera);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        builder.show();
    }

    @Override
    public void connect() {

    }
}
