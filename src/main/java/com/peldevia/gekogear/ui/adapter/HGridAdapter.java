package com.peldevia.gekogear.ui.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A grid in sections: before every item whose header id differs from the previous item's, a header
 * row spanning the whole width. Subclasses work with data positions; the adapter positions in
 * between are counted here.
 */
public abstract class HGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    /** Per adapter position: the data position, or -1 - data position for the header above it. */
    private int[] mRows = new int[0];
    private RecyclerView mRecyclerView;
    private final GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return getItemViewType(position) == TYPE_HEADER ? ((GridLayoutManager) mRecyclerView.getLayoutManager()).getSpanCount() : 1;
        }
    };

    protected abstract RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup parent, int viewType);

    protected abstract void _onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract RecyclerView.ViewHolder _onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract void _onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract int _getItemCount();

    protected abstract long _getHeaderId(int position);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        spanHeaders();
    }

    /** The grid may be given its layout manager after this adapter: checked again before each layout. */
    private void spanHeaders() {
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            if (manager.getSpanSizeLookup() != mSpanSizeLookup) manager.setSpanSizeLookup(mSpanSizeLookup);
        }
    }

    @Override
    public int getItemCount() {
        spanHeaders();
        int count = _getItemCount();
        int[] rows = new int[count * 2];
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (i == 0 || _getHeaderId(i) != _getHeaderId(i - 1)) rows[n++] = -1 - i;
            rows[n++] = i;
        }
        mRows = java.util.Arrays.copyOf(rows, n);
        return n;
    }

    @Override
    public int getItemViewType(int position) {
        return mRows[position] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? _onCreateHeaderViewHolder(parent, viewType) : _onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int row = mRows[position];
        if (row < 0) _onBindHeaderViewHolder(holder, -1 - row);
        else _onBindViewHolder(holder, row);
    }
}
