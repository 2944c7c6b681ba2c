/*
 * Binds FileBean entries of a shared list to view_localmedia_item cells, with an edit flag that
 * decides whether each cell's check mark is shown. The selected state lives on each FileBean, so
 * the adapter only mirrors it. setEditEnable sets the flag, clears selections when edit mode ends,
 * and rebinds every cell. Taps are passed on only once setOnItemClickListener has supplied a
 * callback.
 */
package com.peldevia.gekogear.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.interfaces.IActionClickCallBack;
import com.peldevia.gekogear.model.FileBean;

import java.util.List;

/**
 * Grid of the local album's files: thumbnail, play mark for videos, time, and the selection mark in
 * edit mode. A click reports action 0 with the position.
 */
public class LocalMediaAdapter extends RecyclerView.Adapter<LocalMediaAdapter.ItemViewHolder> {

    private Context mContext;
    private List<FileBean> mDatas;
    private boolean editEnable;
    private IActionClickCallBack mActionClickCallBack;

    public LocalMediaAdapter(Context context, List<FileBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_localmedia_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        FileBean fileBean = mDatas.get(position);
        // Glide loads the content Uri when the bean has one and falls back to its file path, so
        // beans of either kind get a thumbnail.
        Glide.with(mContext).load(fileBean.getFileUri() != null ? fileBean.getFileUri() : fileBean.getFpath()).into(holder.iv_bg);
        holder.iv_play.setVisibility(fileBean.isVideo() ? View.VISIBLE : View.GONE);
        holder.tv_time.setText(fileBean.getTime());
        holder.iv_check.setVisibility(editEnable ? View.VISIBLE : View.GONE);
        // Set even while the mark is hidden, so turning edit mode on shows whatever selection the
        // beans already carry.
        holder.iv_check.setSelected(fileBean.isSelect());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionClickCallBack != null) {
                    // Reports the position captured when the cell was bound.
                    mActionClickCallBack.onActionClick(0, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setEditEnable(boolean enable) {
        editEnable = enable;
        // Leaving edit mode clears every selection.
        if (!enable) {
            for (FileBean fb : mDatas) {
                fb.setSelect(false);
            }
        }
        // A full refresh is needed because every cell's check visibility has changed, and after
        // leaving edit mode its selected state too.
        notifyDataSetChanged();
    }

    public boolean isEditEnable() {
        return editEnable;
    }

    public void setOnItemClickListener(IActionClickCallBack actionClickCallBack) {
        mActionClickCallBack = actionClickCallBack;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_bg;
        View iv_play;
        TextView tv_time;
        ImageView iv_check;

        ItemViewHolder(View v) {
            super(v);
            iv_bg = v.findViewById(R.id.iv_bg);
            iv_play = v.findViewById(R.id.iv_play);
            tv_time = v.findViewById(R.id.tv_time);
            iv_check = v.findViewById(R.id.iv_check);
        }
    }
}
