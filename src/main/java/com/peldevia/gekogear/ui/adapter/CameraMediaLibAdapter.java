/*
 * RecyclerView adapter for a two-column media grid with date headers, built on HGridAdapter's
 * underscore-prefixed hooks. The FileBean at each position supplies its grid cell, its header id
 * through getTimecode, and its header text through getTime. Cells are sized from the screen width,
 * load their thumbnails with Glide, and show check marks only in edit mode. Binding a cell near
 * the end while the state is idle fires one load-more callback and switches to loading until the
 * caller calls loadEnd or loadIdel.
 */
package com.peldevia.gekogear.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peldevia.gekogear.GlideApp;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.interfaces.IActionClickCallBack;
import com.peldevia.gekogear.model.FileBean;
import com.peldevia.gekogear.utils.LogEx;

import java.util.List;

public class CameraMediaLibAdapter extends HGridAdapter {


    private static final int ITEM_COLUMN = 2;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<FileBean> mDatas;
    private boolean editEnable;
    private IActionClickCallBack mActionClickCallBack;
    private IActionClickCallBack mHeaderActionClickCallBack;

    private int itemWidth;
    private int loadStatus;//0=loading 1=load end -1=idel

    /**
     * How many trailing items trigger load-more: with 20 items, binding position 16 or later fires
     * it.
     */
    private int mLoadMoreTriggerSize = 4;
    private OnLoadMoreEvent mLoadMoreEvent;

    public CameraMediaLibAdapter(Context context, List<FileBean> datas) {
        // Starts at "load end", so no load-more fires until the caller calls loadIdel.
        loadStatus = 1;
        mDatas = datas;
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // Each cell gets half the screen width; for example, a 1080 px wide screen gives 540 px
        // cells.
        itemWidth = point.x / ITEM_COLUMN;
    }

    public void loading() {
        loadStatus = 0;
    }

    public void loadEnd() {
        loadStatus = 1;
    }

    public void loadIdel() {
        loadStatus = -1;
    }

    public void setLoadMoreEvent(OnLoadMoreEvent evt) {
        mLoadMoreEvent = evt;
    }

    @Override
    protected RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.view_cameralib_item, parent, false);//包裹住子元素

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Height is 0.56 of the width, truncated to an int: 540 * 0.56 = 302.4, which becomes 302.
        lp.height = (int) (itemWidth * 0.56);
        lp.width = itemWidth;
        view.setPadding(5,5,5,5);
        view.setLayoutParams(lp);
        // The holder keeps the callback that is set at creation time, so setOnItemClickListener
        // must be called before holders are created to reach them.
        return new ItemViewHolder(view, mActionClickCallBack);


    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the cell's pending Glide load so a late thumbnail does not appear in a reused
        // cell; any exception is only logged.
        if (holder instanceof CameraMediaLibAdapter.ItemViewHolder) {
            ImageView iv_bg = ((CameraMediaLibAdapter.ItemViewHolder) holder).iv_bg;
            if (iv_bg != null) {
                try {
                    GlideApp.with(mContext).clear(iv_bg);
                } catch (Exception e) {
                    LogEx.logE(e);
                }
            }
        }
    }

    @Override
    protected void _onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FileBean fileBean = mDatas.get(position);

        ItemViewHolder cHolder = (ItemViewHolder) holder;


        cHolder.iv_check.setVisibility(editEnable ? View.VISIBLE : View.GONE);
        cHolder.iv_check.setSelected(fileBean.isSelect());
        cHolder.tv_mark.setVisibility(fileBean.isDown() ? View.VISIBLE : View.GONE);
        cHolder.tv_size.setText(fileBean.getSize());
        // An empty size string hides the size label; getSize must not return null, or isEmpty
        // throws.
        cHolder.tv_size.setVisibility(!fileBean.getSize().isEmpty() ? View.VISIBLE : View.GONE);
        cHolder.tv_time.setText(fileBean.get_timeUs());

        // The click listener reads this tag to report which item was tapped; it holds the position
        // at bind time.
        cHolder.item.setTag(position);
        try {

            // Thumbnails skip the memory cache and are kept in the disk cache; a video or photo
            // placeholder shows while the image loads.
            GlideApp.with(cHolder.item.getContext()).load(fileBean.getThumbUrl())
                    .skipMemoryCache(true).dontAnimate().fitCenter()
                    .placeholder(fileBean.isVideo()?R.mipmap.ic_media_video:R.mipmap.media_photo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(cHolder.iv_bg);
        } catch (Exception e) {
            LogEx.logE(e);
            e.printStackTrace();
        }

        cHolder.tv_mark.setTag(fileBean.getThumbUrl());


        if (loadStatus == -1) {//load idel
            if (position >= _getItemCount() - mLoadMoreTriggerSize) {//to end trigger
                // Switched to loading before the callback runs, so binds that follow do not fire
                // it again.
                loadStatus = 0;
                if (mLoadMoreEvent != null) {
                    mLoadMoreEvent.onLoadMore();
                }

            }
        }
    }


    @Override
    protected RecyclerView.ViewHolder _onCreateHeaderViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.media_gv_header, parent, false);//包裹住子元素
        return new HeaderViewHolder(view, mHeaderActionClickCallBack);
    }

    @Override
    protected void _onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header shows the getTime text of the item at this position.
        String dt = this.mDatas.get(position).getTime();
        ((HeaderViewHolder) holder).tv_title.setText(dt);
    }


    @Override
    protected int _getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    protected long _getHeaderId(int position) {
        // The item's timecode serves as its header id.
        return mDatas.get(position).getTimecode();
    }


    public void setEditEnable(boolean enable) {
        editEnable = enable;
        // Leaving edit mode deselects every item; notifyDataSetChanged then redraws the check
        // icons and their visibility.
        if (!enable) {
            if (mDatas != null)
                for (FileBean fb : mDatas) {
                    fb.setSelect(false);
                }
        }
        notifyDataSetChanged();
    }

    public boolean isEditEnable() {
        return editEnable;
    }

    public void setOnItemClickListener(IActionClickCallBack actionClickCallBack) {
        mActionClickCallBack = actionClickCallBack;
    }

    public void setOnHeaderItemClickListener(IActionClickCallBack headerActionClickCallBack) {
        mHeaderActionClickCallBack = headerActionClickCallBack;
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private IActionClickCallBack mActionClickCallBack;

        @BindView(R.id.iv_bg)
        public ImageView iv_bg;

        @BindView(R.id.tv_d_mark)
        public TextView tv_mark;

        @BindView(R.id.iv_check)
        public ImageView iv_check;

        @BindView(R.id.tv_time)
        public TextView tv_time;

        @BindView(R.id.tv_size)
        public TextView tv_size;

        public View item;

        public ItemViewHolder(View v, IActionClickCallBack actionClickCallBack) {
            super(v);
            mActionClickCallBack = actionClickCallBack;
            ButterKnife.bind(this, v);
            item = v;

            item.setClickable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the check icon's selected state flips here; the FileBean is not
                    // changed. The callback receives action 0 and the position stored in the tag.
                    iv_check.setSelected(!iv_check.isSelected());

                    if (mActionClickCallBack != null) {
                        mActionClickCallBack.onActionClick(0,(Integer) view.getTag(),"");
                    }
                }
            });
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {


        private IActionClickCallBack mActionClickCallBack;

        @BindView(R.id.header)
        public TextView tv_title;

        public HeaderViewHolder(View v, IActionClickCallBack actionClickCallBack) {
            super(v);
            ButterKnife.bind(this, v);
            v.setClickable(true);

            mActionClickCallBack = actionClickCallBack;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActionClickCallBack != null) {
                        // Header taps report action 1 with the holder's current layout position.
                        mActionClickCallBack.onActionClick(1, getLayoutPosition(), "");
                    }
                }
            });
        }
    }

    /**
     * Called once each time the adapter moves from idle to loading.
     */
    public interface OnLoadMoreEvent {
        void onLoadMore();
    }
}
