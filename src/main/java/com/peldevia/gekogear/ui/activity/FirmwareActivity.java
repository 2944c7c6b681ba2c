/*
 * Shows the list of camera firmware entries and starts firmware installs or downloads from it. The
 * list comes from FirmwareUpdateHelper when the screen is created, and is reloaded when an
 * EventBus event with tag 20 arrives. Tag 19 events carry download progress to the adapter.
 * Tapping an entry has three outcomes. If the file for that model and version is already on disk,
 * it posts message 21 and closes. Otherwise it queues a FirmwareDownloadService task, or shows a
 * no-network toast.
 */
package com.peldevia.gekogear.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.camera.firmware.FirmwareDownloadService;
import com.peldevia.gekogear.camera.firmware.FirmwareUpdateHelper;
import com.peldevia.gekogear.interfaces.IActionClickCallBack;
import com.peldevia.gekogear.model.EventModel;
import com.peldevia.gekogear.model.FirmwareDownloadModel;
import com.peldevia.gekogear.model.FirmwareModel;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.ui.adapter.FirmwareListAdapter;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.utils.DisplayUtils;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.peldevia.gekogear.utils.NetUtils;
import com.peldevia.gekogear.utils.ToastTool;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirmwareActivity extends AppCompatActivity implements IActionClickCallBack {
    /**
     * Filled from R.id.rv_list by FirmwareActivity_ViewBinding; null until ButterKnife.bind runs
     * and again after unbind.
     */
    RecyclerView mRecyclerView;

    /**
     * Shown only when the first lookup finds no firmware entries.
     */
    View mEmptyView;

    private Unbinder mUnbinder;

    /**
     * Handed to the adapter at construction. onCreate appends to it once and a tag-20 event
     * replaces its contents, so positions in onActionClick index this list.
     */
    private List<FirmwareModel> mDatas = new ArrayList<>();

    private FirmwareListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_firmware);
        DisplayUtils.setStatusBar(this, getResources().getColor(R.color.title_bar_background));

        // Must come before any use of mRecyclerView or mEmptyView, because both stay null until
        // binding.
        mUnbinder = ButterKnife.bind(this);

        // Paired with the unregister at the start of onDestroy; events are delivered to
        // onEventModel on the main thread.
        EventBusUtils.register(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new FirmwareListAdapter(this, mDatas, this);
        mRecyclerView.setAdapter(mAdapter);

        FirmwareUpdateHelper helper = new FirmwareUpdateHelper(this);
        List<FirmwareModel> list = helper.getAllFirmwareInfo();
        helper.getAllCameraInfo();

        // A null or empty result leaves mDatas empty and shows the empty view instead.
        if (list != null && list.size() > 0)
        {
            mEmptyView.setVisibility(View.GONE);
            mDatas.addAll(list);
        }
        else
        {
            mEmptyView.setVisibility(View.VISIBLE);
        }

    }

    public void onClick() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching onEventModel, which touches views, before
        // unbind sets those view fields to null.
        EventBusUtils.unregister(this);

        super.onDestroy();

        mUnbinder.unbind();
    }

    /**
     * Tag 20 reloads the list, tag 19 forwards modelTag and arg to the adapter's progress display,
     * and any other tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventModel(EventModel eventModel) {
        if (eventModel.modelTagId == 20)
        {
            // The empty view is hidden even when the reload comes back empty; in that case the old
            // entries stay in place.
            mEmptyView.setVisibility(View.GONE);

            FirmwareUpdateHelper helper = new FirmwareUpdateHelper(this);
            List<FirmwareModel> list = helper.getAllFirmwareInfo();

            if (list != null && list.size() > 0)
            {
                mEmptyView.setVisibility(View.GONE);
                mDatas.clear();
                mDatas.addAll(list);

                mAdapter.notifyDataSetChanged();
            }
        }
        else if (eventModel.modelTagId == 19)
        {
            if (mAdapter != null)
            {
                mAdapter.updateProgress(eventModel.modelTag, eventModel.arg);
            }
        }
    }


    @Override
    public void onActionClick(int action, int position, Object... args) {
        // position indexes mDatas directly, so it must be below mDatas.size() or get throws
        // IndexOutOfBoundsException.
        FirmwareModel firmwareModel = mDatas.get(position);
        if (firmwareModel != null)
        {
            // Presence is judged by the entry's camera model and version, not by its file name.
            boolean fileExists = FirmwareUpdateHelper.firmwareFileExists(this,
                    firmwareModel.firmware_model, firmwareModel.getVersion());

            if (fileExists)
            {
                // Tag 21 is posted with a null payload before leaving this screen.
                EventBusUtils.post(new MessageEvent(21, null));

                onBackPressed();
            }
            else
            {
                boolean networkAvailable = NetUtils.isNetworkAvailable(this);

                // A download needs both an available network and no camera connection; if either
                // check fails, the same no_network_tips toast is shown.
                if (networkAvailable && !SCamera.isConnection(this))
                {
                    // Copies URL, hash, version, file name and camera model from the tapped entry
                    // into the download request.
                    FirmwareDownloadModel firmwareDownloadModel = new FirmwareDownloadModel();
                    firmwareDownloadModel.remoteUrl = firmwareModel.getDownloadUrl();
                    firmwareDownloadModel.hash = firmwareModel.getHash();
                    firmwareDownloadModel.version = firmwareModel.getVersion();
                    firmwareDownloadModel.fileName = firmwareModel.getFileName();
                    firmwareDownloadModel.cameraModel = firmwareModel.firmware_model;

                    FirmwareDownloadService.addDownloadTask(this, firmwareDownloadModel);
                }
                else
                {
                    ToastTool.showShort(this, R.string.no_network_tips);
                }
            }
        }
    }

}
