/*
 * Shows one category of media files stored on a connected dash camera as a two-column grid, with
 * pull-to-refresh, paging, multi-select, download and delete. A camera driver (a BaseDv) is picked
 * from the camera-type argument or detected lazily; list requests go out through it, and answers
 * come back as events to the observer registered in onViewInit, which appends each page to mDatas.
 * The host screen sends commands as EventBus MessageEvents keyed by tag, and downloads report back
 * through the SDownloadManager callbacks. An entry counts as downloaded when a local copy exists
 * under mPath. mAdapter and mPath are created in init, which runs in onActivityCreated, so list
 * responses and clicks rely on it having run.
 */
package com.peldevia.gekogear.mstart.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import cn.renvofen.ui.FullScreenIjkPlayerActivity;

import com.altavan.driverecorder.gpsparser.GPSParser;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.camera.download.SDownloadDialog;
import com.peldevia.gekogear.camera.download.SDownloadManager;
import com.peldevia.gekogear.interfaces.IActionClickCallBack;
import com.peldevia.gekogear.model.FileBean;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.mstart.dv.BaseDv;
import com.peldevia.gekogear.mstart.dv.CameraLensSwitchEvent;
import com.peldevia.gekogear.mstart.dv.MStartDv;
import com.peldevia.gekogear.mstart.dv.MediaFileParams;
import com.peldevia.gekogear.mstart8629.MStart8629Dv;
import com.peldevia.gekogear.qz.QZDv;
import com.peldevia.gekogear.ui.activity.PlayVideoGoogleActivity;
import com.peldevia.gekogear.ui.adapter.CameraMediaLibAdapter;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.peldevia.gekogear.utils.FileUtils;
import com.peldevia.gekogear.utils.IntentUtils;
import com.peldevia.gekogear.utils.LogEx;
import com.peldevia.gekogear.utils.StrUtils;
import com.peldevia.gekogear.utils.ToastTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MSCameraMediaLibFragment extends ViewPagerFragment implements IActionClickCallBack, SDownloadManager.OnSDownloadListener {
    /**
     * Bundle keys for the data type and the camera type read back in onCreate.
     */
    private static final String ARG_TYPE = "param1";
    private static final String ARG_CAMERA_TYPE = "param2";
    RecyclerView mRvListView;
    SwipeRefreshLayout mSrlRefreshView;
    /**
     * Media category sent with every list request and matched against each response's param. It is
     * -1 until read from the arguments, and setUserVisibleHint turns -1 into 1. Type 2 files get
     * an "eve" prefix on their local name and cannot be deleted.
     */
    private int mDataType = -1;
    private CameraMediaLibAdapter mAdapter;
    /**
     * Backing list shared with the adapter: it is changed in place and then notifyDataSetChanged
     * is called, so both always see the same instance.
     */
    private List<FileBean> mDatas = new ArrayList<>();
    private IActionClickCallBack mOnSelectCountListener;
    private ProgressDialog mDeleteDialog;
    private SDownloadDialog mDownloadDialog;
    /**
     * Local download folder; every downloaded-state check and every download target is built as
     * mPath + "/" + name.
     */
    private String mPath;
    /**
     * Set when a download batch starts and cleared in onAllDownloadFinish; onStop uses it to leave
     * selection mode.
     */
    private boolean isDownloading;
    /**
     * Running count of selected entries, reported to mOnSelectCountListener and reset to 0
     * whenever edit mode changes.
     */
    private int mSelectCount;
    private Unbinder mUnbinder;
    /**
     * Set in onDestroyView so that the delayed first load in setUserVisibleHint does nothing once
     * the views are unbound.
     */
    private boolean isFinish;//是否退出本界面
    private boolean isClear;
    /**
     * Set in onViewInit; onVisible returns early until then.
     */
    private boolean isPrepared;
    private boolean isVisible;

    /**
     * Starts as MStartDv. onCreate replaces it for camera types 2 and 4, and message 16 sets it to
     * null so that getMDv detects the camera again.
     */
    private BaseDv mDv = MStartDv.Companion.getInstance();
    /**
     * Returns the current driver. When mDv is null it asks SCamera which camera is connected,
     * falling back to QZDv if the camera is neither MStart nor 8629. It needs an attached context
     * because of requireContext.
     */
    private BaseDv getMDv() {
        if (mDv == null) {
            if (SCamera.isMStartDv(requireContext())) {
                mDv = MStartDv.Companion.getInstance();
            }
            else if (SCamera.isMStart8629Dv(requireContext())) {
                mDv = MStart8629Dv.Companion.getInstance();
            }
            else {
                mDv = QZDv.Companion.getInstance();
            }
        }
        return mDv;
    }
    /**
     * True from refreshData until the next matching list response, which then clears the old list
     * before appending, so a refresh replaces entries instead of adding to them.
     */
    private boolean isRefreshing = false;
    /**
     * Time the driver observer was registered; onVisible compares against it with a 600 ms window.
     */
    private long lastRefreshTime = 0;


    /**
     * Camera type from the arguments, -1 when not given. onCreate maps 2 to QZDv and 4 to
     * MStart8629Dv, and setUserVisibleHint also handles 0.
     */
    private int mCameraType;

    public MSCameraMediaLibFragment() {
        // Required empty public constructor
    }

    /**
     * Without a camera type, mCameraType stays -1, so the default MStartDv is used and the
     * download dialog is flagged as MStart.
     */
    public static MSCameraMediaLibFragment newInstance(int type) {
        MSCameraMediaLibFragment fragment = new MSCameraMediaLibFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public static MSCameraMediaLibFragment newInstance(int type, int cameraType) {
        MSCameraMediaLibFragment fragment = new MSCameraMediaLibFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_CAMERA_TYPE, cameraType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDataType = getArguments().getInt(ARG_TYPE,-1);
            mCameraType = getArguments().getInt(ARG_CAMERA_TYPE,-1);
            // Any other camera type keeps the driver from the field initializer.
            if(mCameraType == 2){
                mDv = QZDv.Companion.getInstance();
            }else if(mCameraType == 4){
                mDv = MStart8629Dv.Companion.getInstance();
            }
        }
        System.out.println("mediaList  onCreate");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posting message 2 with false tells listeners to leave selection mode when the screen
        // stops mid-download.
        if (isDownloading) {
            outSelect();
        }
    }

    /**
     * Empties the shared list and redraws the grid; it needs mAdapter from init.
     */
    private void clearList() {
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends one page from the camera and stops the pull-to-refresh spinner. A null or empty page
     * only re-enables the refresh layout and stops its spinner, so reaching the end of the list
     * leaves the existing entries unchanged.
     */
    private void updateData(List<FileBean> list){
        try {
            if(mSrlRefreshView != null){
                mSrlRefreshView.setEnabled(true);
                mSrlRefreshView.setRefreshing(false);
            }
            if(list != null && list.size()>0){
                mDatas.addAll(list);
                // Downloaded flags are set before notifying so the grid draws the right state on
                // the first pass.
                refreshDownloadstateWithoutNotify();
                mAdapter.notifyDataSetChanged();
                // Returns the adapter from its loading state; refreshData puts it into that state.
                mAdapter.loadIdel();
            }
        }catch (Exception e){
            LogEx.logE(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_camera_media_lib, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are unbound here, but the driver observer and the EventBus registration stay until
        // detach, so handlers that touch views after this point run with null fields.
        mUnbinder.unbind();
        isFinish = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("mediaList  onActivityCreated");
        try {
            init();
            onVisible();
        }catch (Exception e){
            LogEx.logE(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and unregistered in onDetach, so MessageEvents reach the fragment
        // even when its view does not exist.
        EventBusUtils.register(this);
    }

    /**
     * Asks the camera for a page of files starting at an index. isAdd true starts from 0 for a
     * refresh; false continues from the current size. For example, with 20 entries loaded, a
     * load-more asks for files from index 20.
     */
    private void requestList(boolean isAdd){
        try {
            int index = isAdd ? 0 : mDatas.size();
            getMDv().getMediaFiles(new MediaFileParams(index, mDataType));
        }catch (Exception e){
            LogEx.logE(e);
        }
    }

    private void requestList(){
        requestList(false);
    }

    @Override
    protected void onViewInit() {
        super.onViewInit();
        try {
            isPrepared = true;
            getMDv().addEventObserver(this, new BaseDv.DvEvent() {
                @Override
                public void onDvEvent(BaseDv.Event event) {
                    if (event instanceof BaseDv.MediaFileResponseEvent){
                        BaseDv.MediaFileResponseEvent mediaFileResponseEvent = (BaseDv.MediaFileResponseEvent) event;
                        // The param is compared as a string, so for data type 2 only responses
                        // tagged "2" are taken; responses for other pages fall through and match
                        // none of the later checks.
                        if (mediaFileResponseEvent.getParam().equals(""+mDataType)){
                            List list = mediaFileResponseEvent.getList();
                            if (isRefreshing){
                                isRefreshing = false;
                                clearList();
                            }
                            // The handler returns after a matching list response, so one event is
                            // never handled twice.
                            updateData(list);
                            return;
                        }
                    }
                    if (event instanceof BaseDv.FileDeleteEvent){
                        BaseDv.FileDeleteEvent fileDeleteEvent = (BaseDv.FileDeleteEvent) event;
                        // Only a completed delete closes the progress dialog and drops the
                        // selected entries locally; other statuses leave both as they are.
                        if(fileDeleteEvent.getStatus() == BaseDv.FileDeleteEvent.Status.Complete){
                            if(mDeleteDialog != null){
                                mDeleteDialog.cancel();
                            }
                            removeSelect();
                        }
                    }else if (event instanceof MStartDv.ModeChangeEvent){
                        MStartDv.ModeChangeEvent modeChangeEvent = (MStartDv.ModeChangeEvent) event;
                        // MStart and 8629 cameras reload the list each time they enter Playback
                        // mode.
                        if (MStartDv.Mode.Playback.equals(modeChangeEvent.getMode()) && modeChangeEvent.getEnter()){
                            System.out.println("init============refreshData");
                            refreshData();
                        }
                    }else if (event instanceof MStart8629Dv.ModeChangeEvent){
                        MStart8629Dv.ModeChangeEvent modeChangeEvent = (MStart8629Dv.ModeChangeEvent) event;
                        if (MStart8629Dv.Mode.Playback.equals(modeChangeEvent.getMode()) && modeChangeEvent.getEnter()){
                            System.out.println("init============refreshData");
                            refreshData();
                        }
                    }else if (event instanceof QZDv.LoadMediaEvent){
                        if (((QZDv.LoadMediaEvent) event).getEnter()) {
                            // QZ cameras reload on LoadMediaEvent only when nothing has been
                            // loaded yet, so a repeat event does not wipe a list already shown.
                            if (!hasFirstLoad) {
                                System.out.println("init============refreshData  LoadMediaEvent");
                                refreshData();
                            }
                        }
                    }else if(event instanceof CameraLensSwitchEvent){
                        // A lens switch always reloads, because the files now come from a
                        // different lens.
                        refreshData();
                    }
                }
            });
            lastRefreshTime = System.currentTimeMillis();

            System.out.println("init======================="+mDataType);
        }catch (Exception e){
            LogEx.logE(e);
        }
    }

    /**
     * Starts a full reload. It marks the first load as done, shows the loading state and spinner,
     * and requests from index 0 with isRefreshing set, so the next response replaces the list. It
     * uses mSrlRefreshView directly, so it needs bound views.
     */
    private void refreshData() {
        hasFirstLoad = true;
        if (mAdapter != null){
            mAdapter.loading();
        }
        isRefreshing = true;
        mSrlRefreshView.setRefreshing(true);
        requestList(true);
    }

    /**
     * Guards against a second first load. refreshData sets it, and messages 16 and 17 clear it so
     * the next visible page loads again.
     */
    private boolean hasFirstLoad = false;
    public void onVisible() {
        if (!isPrepared) {
            return;
        }
        long now = System.currentTimeMillis();
        if(now - lastRefreshTime<= 600){
            return;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Triggers the first load only for camera types 2 and 0, and only the first time the page
        // becomes visible.
        super.setUserVisibleHint(isVisibleToUser);
        try {
            System.out.println("mediaList  setUserVisibleHint=" + isVisibleToUser + " type: " + mDataType + " || " + getClass().getSimpleName());
            System.out.println("mediaList  setUserVisibleHint  hasFirstLoad="+hasFirstLoad + "   mCameraType="+mCameraType);
            if ((mCameraType == 2 || mCameraType == 0) &&
                    isVisibleToUser && !hasFirstLoad){// 第一次获取数据
                hasFirstLoad = true;
                // A page shown before a data type was set defaults to type 1.
                if (mDataType == -1){
                    mDataType = 1;
                }
                if (mCameraType == 0){
                    // For camera type 0 (a hint that came before onCreate read the type) the first
                    // load is posted 1000 ms later on the main looper. By then the type is known:
                    // MStart and 8629 pages load when the camera enters Playback, only QZ loads here,
                    // and only while its views are still bound.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mCameraType == 2 && !isFinish) refreshData();
                        }
                    },1000);
                }else {
                    // Camera type 2 is known here, so it loads at once.
                    refreshData();
                }
            }
        }catch (Exception e) {
            LogEx.logE(e);
        }
    }

    private void init() {
        // Sets the local folder and wires the adapter, a two-column grid, pull-to-refresh and
        // load-more to this fragment.
        mPath = FileUtils.getSdPath("MyGEKOgearCAR/fun");
        mAdapter = new CameraMediaLibAdapter(getContext(), mDatas);
        mRvListView.setAdapter(mAdapter);
        mRvListView.setLayoutManager(new GridLayoutManager(getContext(),2));
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnHeaderItemClickListener(this);
        mSrlRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                System.out.println("=====================onRefresh");
                refreshData();
            }
        });
        mAdapter.setLoadMoreEvent(new CameraMediaLibAdapter.OnLoadMoreEvent() {
            @Override
            public void onLoadMore() {
                System.out.println("=====================onLoadMore");
                // Paging is done only for MStart and 8629 cameras; for other drivers a load-more
                // does nothing. It checks the field directly, so a null mDv also skips paging.
                if (mDv instanceof MStartDv || mDv instanceof MStart8629Dv) {
                    requestList();
                }
            }
        });
    }

    private void initData() {
        if (mSrlRefreshView == null) return;
        // Posting defers setRefreshing until the view's message queue runs.
        mSrlRefreshView.post(new Runnable() {
            @Override
            public void run() {
                mSrlRefreshView.setRefreshing(true);
            }
        });
    }

    /**
     * Editing is offered when the list has entries or isClear is set.
     */
    public boolean isEditEnable(){
        return isClear || mDatas.size() > 0;
    }

    public void setEditEnable(boolean enable) {
        // Entering edit mode turns off pull-to-refresh so a refresh cannot replace the list while
        // items are selected.
        mAdapter.setEditEnable(enable);
        mSrlRefreshView.setEnabled(!enable);
        mSelectCount = 0;
    }

    /**
     * Marks each entry as downloaded when its local copy exists, using the same path rule as the
     * rest of the class: the "eve" prefix for type 2, then StrUtils.replaceMOV on the full path.
     * It does not redraw; updateData notifies afterwards.
     */
    private void refreshDownloadstateWithoutNotify() {
        for (FileBean fileBean : mDatas) {
            String name = fileBean.getName();
            if (mDataType == 2) {
                name = "eve" + name;
            }
            boolean isExists = FileUtils.fileExists(StrUtils.replaceMOV(mPath + "/" + name));
            fileBean.setDown(isExists);
        }
    }

    /**
     * Same check as refreshDownloadstateWithoutNotify, followed by a redraw, for use after a
     * download batch.
     */
    private void refreshDownloadstate() {
        for (FileBean fileBean : mDatas) {
            String name = fileBean.getName();
            if (mDataType == 2) {
                name = "eve" + name;
            }
            boolean isExists = FileUtils.fileExists(StrUtils.replaceMOV(mPath + "/" + name));
            fileBean.setDown(isExists);
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Removes every selected entry after the camera confirms a delete. The iterator's remove
     * avoids a ConcurrentModificationException while scanning.
     */
    private void removeSelect() {


        if (mDatas.size() == 0) {
            return;
        }
        Iterator<FileBean> iterator = mDatas.iterator();
        while (iterator.hasNext()) {
            FileBean next = iterator.next();
            if (next.isSelect()) {
                iterator.remove();//使用迭代器的删除方法删除
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the camera-side paths of the selected entries and asks for confirmation before
     * deleting them on the camera. With no selection it does nothing.
     */
    private void deleteFile() {

        final List<String> selectFiles = new ArrayList<>();
        int selectCount = 0;
        for (FileBean f : mDatas) {
            if (f.isSelect()) {
                selectCount++;
                selectFiles.add(f.getFpath());
            }
        }
        if (selectCount == 0) {
            return;
        }
        // Files of data type 2 are protected: a toast is shown and nothing is sent.
        if (mDataType == 2) {
            ToastTool.showShort(getContext(),R.string.urgent_file_can_not_be_deleted);
            return;
        }

        new AlertDialog.Builder(getContext()).
                setTitle(getString(R.string.delete)).setMessage(getString(R.string.isDelete)).
                setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // One progress dialog is created once and reused; it is not cancellable,
                        // so it stays up until the FileDeleteEvent handler cancels it.
                        if (mDeleteDialog == null) {
                            mDeleteDialog = new ProgressDialog(getContext());
                            mDeleteDialog.setCancelable(false);
                        }
                        mDeleteDialog.show();
                        dialog.dismiss();
                        // The delete is sent to the camera asynchronously; entries leave the list
                        // only when the Complete event arrives.
                        getMDv().delete(selectFiles.toArray(new String[]{}));
                    }
                }).setNegativeButton(getString(R.string.dialog_cancel), null).show();
    }

    /**
     * Queues one download task for each selected entry that has no local copy yet, and shows the
     * dialog only if at least one task was added.
     */
    private void downloadFile() {
        LogEx.logD("downloadFile==========");
        int selectCount = 0;
        if (mDownloadDialog == null) {
            mDownloadDialog = new SDownloadDialog();
            // Flagged as MStart only when no camera type was passed in, which is when the default
            // MStartDv is in use.
            mDownloadDialog.isMstartDv = mCameraType == -1;
            mDownloadDialog.setOnDownloadListener(this);
        }
        isDownloading = true;
        // reSet clears the previous batch before new tasks are added to the reused dialog.
        mDownloadDialog.reSet();
        for (FileBean f : mDatas) {
            if (!f.isSelect()) {
                continue;
            }
            // Already-downloaded entries are skipped, so selecting only downloaded files shows no
            // dialog.
            if (f.isDown()) {
                continue;
            }
            selectCount++;
            String name = f.getName();
            if (mDataType == 2) {
                name = "eve" + name;
            }
            Log.d("123->", "downloadFile: f.getFpath()=" + f.getFpath() + "  mPath=" + mPath);
            LogEx.logD("downloadFile: f.getFpath()=" + f.getFpath() + "  mPath=" + mPath);
            mDownloadDialog.addTask(f.getFpath(), mPath+"/" + name);
        }

        if (selectCount > 0) {
            mDownloadDialog.show(getChildFragmentManager(), "download");
        } else {
            LogEx.logD("downloadFile: selectCount=0");
        }
    }

    public void setOnSelectCountListener(IActionClickCallBack callback) {
        mOnSelectCountListener = callback;
    }

    @Override
    public void onActionClick(int action, int position, Object... args) {
        // position is used directly as an index into mDatas, so the adapter must report positions
        // that match the list.
        FileBean fileBean = mDatas.get(position);
        if (mAdapter.isEditEnable()) {
            if (action == 0) {
                if (fileBean != null) {
                    // In edit mode a click toggles selection. For example, with 3 selected,
                    // selecting a fourth makes 4 and deselecting one makes 2; the count goes to
                    // the listener with action 0.
                    fileBean.setSelect(!fileBean.isSelect());
                }
                mSelectCount = fileBean.isSelect() ? mSelectCount + 1 : mSelectCount - 1;

                if (mOnSelectCountListener != null) {
                    mOnSelectCountListener.onActionClick(0, mSelectCount,"");
                }
            }
        } else {
            if (action == 0) {
                if (fileBean.isVideo()) {
                    Log.d("4513213", "onActionClick:  -----------------   视频");
                    if (fileBean.isDown()) {
                        Log.d("4513213", "onActionClick:  -----------------   已下载");
                        String fileName = fileBean.getName();
                        if (mDataType == 2) {
                            fileName = "eve" + fileName;
                        }
                        // Playback always uses the local copy, built with the same path rule as
                        // the downloaded checks.
                        String fpath = StrUtils.replaceMOV(mPath + "/" +fileName);
                        GPSParser gpsParser = new GPSParser();
                        // The local video is checked for embedded GPS data: videos without it open
                        // in the full-screen player, and videos with it open in
                        // PlayVideoGoogleActivity with an empty info array.
                        boolean isVideoWithGpsData = gpsParser.hasGpsDataType(fpath);
                        if (!isVideoWithGpsData) {
                            if (TextUtils.equals("acumen", "acumen")) {
                                FullScreenIjkPlayerActivity.open(getContext(), fpath);

                            } else {

                                IntentUtils.playVideo(getContext(), fpath);
                            }
                        } else {
                            String[] videoInfo = new String[0];
                            PlayVideoGoogleActivity.startActivity(getContext(), fpath, videoInfo);
                        }

                    } else {
                        Log.d("4513213", "onActionClick:  -----------------   未下载");
                        // A video must be downloaded before it can be played.
                        ToastTool.showShort(getContext(),getString(R.string.please_downLoad));
                    }
                } else {
                    Log.d("4513213", "onActionClick:  -----------------   照片");
                    // Photos open from their camera-side path, so they need no download.
                    IntentUtils.imgDetails(getContext(), fileBean.getFpath());
                }
            }
        }
    }


    @Override
    public void onSDownloadFinish(String fName) {
    }

    @Override
    public void onSDownload(int total, int success, int progress) {

    }

    @Override
    public void onAllDownloadFinish(int total, int success, int fail) {
        // Clears the download flag, leaves selection mode, re-checks which files now exist
        // locally, and posts message 9 with false.
        isDownloading = false;
        outSelect();
        refreshDownloadstate();
        EventBusUtils.post(new MessageEvent(9,false));
    }

    private void outSelect() {
        // Message 2 with false makes every subscribed page leave edit mode, including this one
        // through setEditEnable.
        EventBusUtils.post(new MessageEvent(2,false));
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        switch (event.tag) {
            case 8: updateView((String) event.obj);break;
            case 2: setEditEnable((Boolean) event.obj);break;
            case 4: deleteFile();break;
            case 5:
                downloadFile();
                break;
            case 23:onPageDisplay(((Integer) event.obj) == 0);break;
            case 6: onVisible();break;
            case 17:
                hasFirstLoad = false;
                break;
            case 16:
                // Clears the list, pending refresh and driver so that the next load detects the
                // camera again through getMDv, and closes a visible download dialog.
                hasFirstLoad = false;
                mDatas.clear();
                isRefreshing = false;
                mDv = null;
                mAdapter.notifyDataSetChanged();
                if (mDownloadDialog != null && mDownloadDialog.isVisible()){
                    mDownloadDialog.dismiss();
                }
         }
    }

    private void onPageDisplay(boolean visible) {
    }

    /**
     * Handles message 8, which carries a local file path, by clearing the downloaded mark on the
     * matching entry and redrawing.
     */
    private void updateView(String path) {
        FileBean fileBean = new FileBean();
        String fileName = FileUtils.getFileName(path);
        fileBean.setName(fileName);
        // Only the entry whose downloaded copy is this path loses its mark.
        for (FileBean b : mDatas) {
            String name = mDataType == 2 ? "eve" + b.getName() : b.getName();
            if (StrUtils.replaceMOV(mPath + "/" + name).equals(path)) {
                b.setDown(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here matches the registration in onAttach.
        EventBusUtils.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
