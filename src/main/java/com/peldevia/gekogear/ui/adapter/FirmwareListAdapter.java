/*
 * Binds each FirmwareModel of the list given at construction to an item_firmware row that shows
 * its model and version. Download progress is kept apart, in a map keyed by model string.
 * updateProgress records a value and asks RecyclerView to rebind each row whose firmware_model
 * equals that string; onBindViewHolder then reads the map to show or hide the bar. Row clicks go
 * to the callback passed to the constructor.
 */
package com.peldevia.gekogear.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.interfaces.IActionClickCallBack;
import com.peldevia.gekogear.model.FirmwareModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the stored firmware: camera model, version and the progress of a running download. A
 * click reports action 0 with the position.
 */
public class FirmwareListAdapter extends RecyclerView.Adapter<FirmwareListAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * Held by reference, so the owner's changes appear after a notify call, and row positions
     * index straight into it.
     */
    private List<FirmwareModel> mDatas;
    private IActionClickCallBack mActionClickCallBack;
    /** Download progress (0..100) by camera model. */
    private Map<String, Integer> mProgress = new HashMap<>();

    public FirmwareListAdapter(Context context, List<FirmwareModel> datas, IActionClickCallBack actionClickCallBack) {
        mContext = context;
        mDatas = datas;
        mActionClickCallBack = actionClickCallBack;
    }

    /**
     * @param modelTag the camera model of the firmware being downloaded (EventModel 19)
     */
    public void updateProgress(Object modelTag, int progress) {
        // modelTag must be a non-null String. The value is stored even when no row matches, so a
        // row bound later for that model shows it.
        String model = (String) modelTag;
        mProgress.put(model, progress);
        for (int i = 0; i < mDatas.size(); i++) {
            // Each matching row is refreshed, so two rows of one model show the same progress.
            if (model.equals(mDatas.get(i).firmware_model)) notifyItemChanged(i);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_firmware, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        FirmwareModel firmware = mDatas.get(position);
        holder.tv_firmware_name.setText(firmware.firmware_model);
        holder.tv_firmware_version.setText(firmware.getVersion());
        Integer progress = mProgress.get(firmware.firmware_model);
        // The bar is visible only for a stored value below 100: 45 shows it at 45, 100 hides it,
        // and a model never updated has no entry and stays hidden at 0.
        holder.pb_firmware_progress.setVisibility(progress != null && progress < 100 ? View.VISIBLE : View.GONE);
        holder.pb_firmware_progress.setProgress(progress == null ? 0 : progress);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionClickCallBack.onActionClick(0, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_firmware_name;
        TextView tv_firmware_version;
        ProgressBar pb_firmware_progress;

        ItemViewHolder(View v) {
            super(v);
            tv_firmware_name = v.findViewById(R.id.tv_firmware_name);
            tv_firmware_version = v.findViewById(R.id.tv_firmware_version);
            pb_firmware_progress = v.findViewById(R.id.pb_firmware_progress);
        }
    }
}
