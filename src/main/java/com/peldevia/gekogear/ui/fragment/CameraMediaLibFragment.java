/*
 * Lists the photos or videos on a connected camera in a two-column grid, and lets the user select
 * entries to download to a local folder or delete on the camera. After the view is bound, init
 * wires the adapter and onVisible switches the camera to playback mode; getCameraMediaFile then
 * delivers the list to callBack, which rebuilds mDatas. EventBus messages in onMessageEvent drive
 * edit mode, delete, download and reload. Download results come back through the SDownloadManager
 * listener methods, and local file checks set each entry's downloaded flag.
 */
package com.peldevia.gekogear.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.altavan.driverecorder.gpsparser.GPSParser;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.app.DriveApp;
import com.peldevia.gekogear.camera.DriveRecorder;
import com.peldevia.gekogear.camera.ISCameraCallBack;
import com.peldevia.gekogear.camera.SCResponse;
import com.peldevia.gekogear.camera.cmd.MediaModel;
import com.peldevia.gekogear.camera.download.SDownloadDialog;
import com.peldevia.gekogear.camera.download.SDownloadManager;
import com.peldevia.gekogear.interfaces.IActionClickCallBack;
import com.peldevia.gekogear.model.FileBean;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.ui.activity.PlayVideoGoogleActivity;
import com.peldevia.gekogear.ui.adapter.CameraMediaLibAdapter;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.peldevia.gekogear.utils.FileUtils;
import com.peldevia.gekogear.utils.IntentUtils;
import com.peldevia.gekogear.utils.StrUtils;
import com.peldevia.gekogear.utils.ToastTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.Subscribe;

/**
 * 相机的图库界面
 */
public class CameraMediaLibFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ISCameraCallBack<List<MediaModel>>, IActionClickCallBack, SDownloadManager.OnSDownloadListener {

    /**
     * Argument key under which newInstance stores the media type that onCreate reads into
     * mDataType.
     */
    private static final String ARG_TYPE = "param1";

    /**
     * Values for FileBean.setType: callBack picks TYPE_VIDEO from the file extension and
     * TYPE_PHOTO for everything else.
     */
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * CameraMediaLibFragment_ViewBinding fills these in onViewCreated and nulls them in
     * onDestroyView, so they are package-visible and can be null outside that window.
     */
    SwipeRefreshLayout mSrlRefreshView;
    RecyclerView mRvListView;
    private CameraMediaLibAdapter mAdapter;
    /**
     * The adapter receives this list once, in init. It is only ever cleared, refilled or trimmed
     * in place, so the adapter always sees the same list object.
     */
    private List<FileBean> mDatas = new ArrayList<>();
    private Unbinder mUnbinder;

    //视图是否已经初始化
    private boolean isPrepared;

    /**
     * Set in onDestroyView and cleared when a view is bound again. Camera results that arrive
     * while no view exists are dropped in callBack, so they never touch unbound views.
     */
    private boolean isFinish;
    /**
     * Set in init from DriveRecorder.getInstance() and used for the mode change, the listing and
     * the deletes.
     */
    private DriveRecorder mDriveRecorder;
    //当前显示的文件类型  photo\record\event
    private int mDataType;

    /**
     * Created on the first download and reused; reSet is called on it before each new batch of
     * tasks.
     */
    private SDownloadDialog mDownloadDialog;
    private boolean isDownloading;
    private ProgressDialog mDeleteDialog;
    private boolean isClear;
    private boolean isVisible;
    /**
     * Local folder that downloads go to and that refreshDownloadstate, updateView and playback
     * check against.
     */
    private String mPath;
    private IActionClickCallBack mOnSelectCountListener;
    /**
     * Running count of selected entries, reported to mOnSelectCountListener and reset to 0
     * whenever edit mode changes.
     */
    private int mSelectCount;


    public CameraMediaLibFragment() {
        // Required empty public constructor
    }

    /**
     * @param type 文件类型
     * @return A new instance of fragment CameraMediaLibFragment.
     */
    public static CameraMediaLibFragment newInstance(int type) {
        CameraMediaLibFragment fragment = new CameraMediaLibFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mDataType stays 0.
        if (getArguments() != null) {
            mDataType = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_camera_media_lib, container, false);
        // Lets onVisible start loading only once the layout exists.
        isPrepared = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding fills mSrlRefreshView and mRvListView here; onActivityCreated runs later, so
        // init can use them.
        mUnbinder = ButterKnife.bind(this, view);
        isFinish = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
        isFinish = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("123->", "onResume: getCameraMedia");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first, because onVisible uses the mDriveRecorder that init sets.
        init();
        onVisible();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from onAttach to onDetach, which is longer than the view's life.
        EventBusUtils.register(this);
    }

    public void onVisible() {
        // Nothing loads before the layout exists or without an SD card, as DriveApp.HasSDCard
        // reports. The list is requested only after the camera confirms playback mode; any other
        // code leaves the current list unchanged.
        if (isPrepared && DriveApp.HasSDCard) {
            mDriveRecorder.changeCameraModel(DriveRecorder.CAMERA_MODEL_PLAYBACK, new ISCameraCallBack<SCResponse>() {
                @Override
                public void callBack(int code, SCResponse model) {
                    if (code == DriveRecorder.CODE_SUCCESS) initData();
                }
            });
        }
    }

    private void init() {
        mDriveRecorder = DriveRecorder.getInstance();
        if (mDriveRecorder == null) {
            getActivity().finish();
            return;
        }
        mPath = FileUtils.getSdPath("MyGEKOgearCAR/fun");
        mAdapter = new CameraMediaLibAdapter(getContext(), mDatas);
        mRvListView.setAdapter(mAdapter);
        mRvListView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnHeaderItemClickListener(this);
        mSrlRefreshView.setOnRefreshListener(this);
    }

    private void initData() {
        // Returns while the view is unbound, for example when message 6 arrives after
        // onDestroyView.
        if (mSrlRefreshView == null) {
            return;
        }
        // Posting runs setRefreshing on the UI thread, whatever thread called initData, such as
        // the changeCameraModel callback.
        mSrlRefreshView.post(new Runnable() {
            @Override
            public void run() {
                mSrlRefreshView.setRefreshing(true);
            }
        });
        // The answer arrives in callBack, which stops the spinner.
        mDriveRecorder.getCameraMediaFile(mPath, mDataType, this);
    }

    public boolean isEditEnable() {
        return isClear || mDatas.size() > 0;
    }


    /**
     * 设置编辑状态icon
     *
     * @param editEnable editEnable
     */
    public void setEditEnable(boolean editEnable) {
        mAdapter.setEditEnable(editEnable);
        // Pull-to-refresh is off while editing, so a reload cannot replace the entries the user is
        // selecting.
        mSrlRefreshView.setEnabled(!editEnable);
        // Beans keep their select flags here; only the counter restarts.
        mSelectCount = 0;
    }

    /**
     * Recomputes every entry's downloaded flag from the local disk. Example: with mDataType 2 and
     * name A.MOV, the check is on replaceMOV(mPath + "/eveA.MOV").
     */
    private void refreshDownloadstate() {
        for (FileBean bean : mDatas) {
            String name = bean.getName();
            if (mDataType == 2) {
                name = "eve" + name;
            }
            bean.setDown(FileUtils.fileExists(StrUtils.replaceMOV(mPath + "/" + name)));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 删除方法
     */
    private void deleteFile() {
        //获取选中数量
        int selectNum = 0;
        for (FileBean bean : mDatas) if (bean.isSelect()) selectNum++;
        //是紧急录影图库直接 return，紧急文件 不能直接删除
        if (selectNum == 0) return;
        if (mDataType == 2) {
            ToastTool.showShort(getContext(), R.string.urgent_file_can_not_be_deleted);
            return;
        }
        //列表中至少一个选中的，弹窗询问是否废除
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.isDelete))
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if (mDeleteDialog == null) {
                            mDeleteDialog = new ProgressDialog(getContext());
                            mDeleteDialog.setCancelable(false);
                        }
                        mDeleteDialog.show();
                        dialogInterface.dismiss();
                        // Each deleteMediaFile call is a camera command, so the loop runs off the
                        // UI thread, on a copy of mDatas. Entries leave the copy one by one; mDatas
                        // keeps what is left of it, on the UI thread, where the adapter is notified
                        // once, at the end. A screen left meanwhile gets nothing back.
                        final List<FileBean> files = new ArrayList<>(mDatas);
                        // Taken now on the UI thread, because the worker may finish after the
                        // fragment has been detached.
                        final Activity activity = getActivity();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ListIterator<FileBean> it = files.listIterator();
                                while (it.hasNext()) {
                                    FileBean bean = it.next();
                                    if (bean.isSelect()) {
                                        //指令删除
                                        mDriveRecorder.deleteMediaFile(bean.getFpath());
                                        //移除
                                        it.remove();
                                    }
                                    // The pause follows every entry, selected or not, so 50
                                    // entries add at least 500 ms.
                                    SystemClock.sleep(10);
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activity.isFinishing()) return;
                                        mDatas.retainAll(files);
                                        if (mDeleteDialog.isShowing()) mDeleteDialog.dismiss();
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }).start();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), null)
                .show();

    }

    /**
     * Queues each selected entry not yet on disk, from its camera path to mPath plus its name
     * (with the "eve" prefix for mDataType 2). The dialog is shown only if at least one task was
     * queued; selected entries already downloaded are skipped without notice.
     */
    private void downloadFile() {
        if (mDownloadDialog == null) {
            mDownloadDialog = new SDownloadDialog();
            mDownloadDialog.setOnDownloadListener(this);
        }
        // Stays true until onAllDownloadFinish, or is cleared below when nothing was queued. onStop
        // relies on it to leave selection mode.
        isDownloading = true;
        mDownloadDialog.reSet();
        int addCount = 0;
        for (FileBean bean : mDatas) {
            if (bean.isSelect() && !bean.isDown()) {
                addCount++;
                String name = bean.getName();
                if (mDataType == 2) {
                    name = "eve" + name;
                }
                mDownloadDialog.addTask(bean.getFpath(), mPath + "/" + name);
            }
        }
        if (addCount > 0) mDownloadDialog.show(getChildFragmentManager(), "download");
        else isDownloading = false;
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void callBack(int code, List<MediaModel> files) {
        if (isFinish) return;
        if (mSrlRefreshView != null) {
            mSrlRefreshView.setEnabled(true);
            mSrlRefreshView.setRefreshing(false);
        }
        // The spinner stops on every result, success or not; on failure mDatas keeps its old
        // entries.
        if (code == DriveRecorder.CODE_SUCCESS) {
            mDatas.clear();
            for (int i = 0; i < files.size(); i++) {
                FileBean f = new FileBean();
                f.setDown(files.get(i).isDownloaded());
                f.setFpath(files.get(i).getPath());
                f.setName(files.get(i).getName());
                f.setSize(files.get(i).getSize());
                f.setThumbUrl(files.get(i).getThumbUrl());
                f.setTime(files.get(i).getTime());
                f.setTimecode(files.get(i).getTimecode());
                // The suffix test ignores case. CLIP.MOV becomes clip.mov and counts as a video;
                // IMG.JPG matches none of the suffixes and counts as a photo.
                if (f.getName().toLowerCase().endsWith("mp4") || f.getName().toLowerCase().endsWith("mov") || f.getName().toLowerCase().endsWith("ts"))
                    f.setType(TYPE_VIDEO);
                else f.setType(TYPE_PHOTO);
                mDatas.add(f);
                // Sorting after each add leaves mDatas in FileBean's natural order once the loop
                // ends.
                Collections.sort(mDatas);
            }
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The listener gets onActionClick(0, count, "") after each selection toggle.
     */
    public void setOnSelectCountListener(IActionClickCallBack callBack) {
        mOnSelectCountListener = callBack;
    }

    @Override
    public void onActionClick(int code, int position, Object... objects) {
        // position is used directly as an index into mDatas; a header's (code 1) is a grid position.
        if (code != 0) return;
        FileBean bean = mDatas.get(position);
        // In edit mode a tap toggles selection; otherwise it opens the file.
        if (mAdapter.isEditEnable()) {
            if (code == 0) {
                if (bean != null) bean.setSelect(!bean.isSelect());

                // The counter follows the new state: selecting two entries and then unselecting
                // one leaves 1.
                mSelectCount = bean.isSelect() ? mSelectCount + 1 : mSelectCount - 1;
                if (mOnSelectCountListener != null) {
                    mOnSelectCountListener.onActionClick(0, mSelectCount, "");
                }
            }
        } else {
            if (code == 0) {
                if (bean.isVideo()) {
                    Log.d("4513213", "onActionClick:  " + "-----------------   " + "视频");
                    if (bean.isDown()) {
                        Log.d("4513213", "onActionClick:  " + "-----------------   " + "已下载");
                        String name = bean.getName();
                        if (mDataType == 2) {
                            name = "eve" + name;
                        }
                        // Plays the local copy, whose path is built the same way as in
                        // refreshDownloadstate.
                        String fpath = StrUtils.replaceMOV(mPath + "/" + name);

                        // Videos carrying GPS data open in the map player with an empty URL array;
                        // all others go to the generic player.
                        if (new GPSParser().hasGpsDataType(fpath)) {
                            // google map player start
                            String[] urls = {};
                            PlayVideoGoogleActivity.startActivity(getContext(), fpath, urls);
                        } else {
                            IntentUtils.playVideo(getContext(), fpath);
                        }
                    } else {
                        Log.d("4513213", "onActionClick:  " + "-----------------   " + "未下载");

                        ToastTool.showShort(getContext(), getString(R.string.please_downLoad));
                    }
                } else {
                    Log.d("4513213", "onActionClick:  " + "-----------------   " + "照片");
                    // Photos open by their camera path, with no downloaded check.
                    IntentUtils.imgDetails(getContext(), bean.getFpath());
                }
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen during a download posts the edit-off message, so selection mode ends.
        if (isDownloading) outSelect();
    }

    /**
     * Per-file progress and completion are ignored; only onAllDownloadFinish acts on download
     * results.
     */
    @Override
    public void onSDownload(int code, int progress, int size) {

    }

    @Override
    public void onSDownloadFinish(String path) {

    }

    @Override
    public void onAllDownloadFinish(int code, int success, int fail) {
        // Once all tasks end, edit mode turns off, the downloaded flags are re-read from disk and
        // tag 9 is posted with false.
        isDownloading = false;
        outSelect();
        refreshDownloadstate();
        EventBusUtils.post(new MessageEvent(9, false));
    }

    private void outSelect() {
        // This fragment is subscribed too, so the message also reaches its own onMessageEvent case
        // 2 and turns edit mode off here, besides reaching any other subscriber.
        EventBusUtils.post(new MessageEvent(2, false));
    }


    /**
     * With no threadMode given, EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Tags: 4 delete, 5 download, 6 reload, 2 set edit mode, 16 clear list and close the
        // download dialog, 8 path of a deleted local file. For tag 2, obj must be a non-null Boolean.
        switch (event.tag) {
            case 4:
                deleteFile();
                break;
            case 5:
                downloadFile();
                break;
            case 6:
                onVisible();
                break;
            case 2:
                setEditEnable((boolean) event.obj);
                break;
            case 16:
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                if (mDownloadDialog != null && mDownloadDialog.isVisible()) mDownloadDialog.dismiss();
                break;
            case 8:
                // obj is the full local path of the removed file.
                String name = (String) event.obj;
                updateView(name);
            default:
                break;
        }
    }

    /**
     * Marks as not downloaded each entry whose local path, built as in refreshDownloadstate,
     * equals name exactly. With no match, only the adapter is refreshed.
     */
    private void updateView(String name) {
        FileBean file = new FileBean();
        String tempName = FileUtils.getFileName(name);
        file.setName(tempName);
        for (FileBean item : mDatas) {
            boolean equals = TextUtils.equals(StrUtils.replaceMOV(mPath + "/" + (mDataType == 2 ? "eve" : "") + item.getName()), name);
            if (equals) item.setDown(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach.
        EventBusUtils.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
