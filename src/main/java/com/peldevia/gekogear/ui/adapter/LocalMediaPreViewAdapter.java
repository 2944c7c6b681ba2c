/*
 * Shows local media files as swipeable pages, each with a Glide-loaded picture of the file path
 * and a play icon for videos. Every page's view id is set to its position so the shared click
 * handler can find its FileBean again. A tap on an image opens the image detail screen. A tap on a
 * video checks the file for GPS data: files without it open in the full-screen player, and files
 * with it open in PlayVideoGoogleActivity.
 */
package com.peldevia.gekogear.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renvofen.ui.FullScreenIjkPlayerActivity;

import com.bumptech.glide.Glide;
import com.altavan.driverecorder.gpsparser.GPSParser;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.model.FileBean;
import com.peldevia.gekogear.ui.activity.PlayVideoGoogleActivity;
import com.peldevia.gekogear.utils.IntentUtils;
import com.peldevia.gekogear.utils.LogEx;

import java.util.List;

public class LocalMediaPreViewAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * The caller's list is kept by reference, not copied; a null list gives zero pages.
     */
    private List<FileBean> mDatas;
    private Context mContext;

    public LocalMediaPreViewAdapter(Context context, List<FileBean> ds) {
        mDatas = ds;
        mContext=context;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page instead of
        // reusing it, so list changes always show.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned from instantiateItem is the page view itself, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so it must be added to the container by hand before
        // returning.
        View view = View.inflate(container.getContext(), R.layout.view_localmedia_preview_item, null);
        ImageView iv_bg = view.findViewById(R.id.iv_bg);

        FileBean data = mDatas.get(position);

        Glide.with(container.getContext()).load(data.getFpath()).into(iv_bg);

        if (data.isVideo()) {
            view.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.iv_play).setVisibility(View.GONE);
        }
        container.addView(view);
        view.setClickable(true);
        // the view id holds the item position, read back in onClick
        view.setId(position);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        try {
            // The id is read as a list index; if the list shrank after inflation, get throws and
            // the catch below logs it.
            FileBean data = mDatas.get(v.getId());
            if (data == null) return;
            if (data.isVideo()) {
                GPSParser gps = new GPSParser();
                String path = data.getFpath();
                LogEx.logD("localMedia   onClick:  --------------"+path);
                // Only videos go through the GPS check; the map player gets an empty extra array.
                if (!gps.hasGpsDataType(path)){
                    if (TextUtils.equals("acumen", "acumen")) {
                        FullScreenIjkPlayerActivity.open(mContext, path);
                    } else {
                        IntentUtils.playVideo(mContext, path);
                    }
                }else {
                    PlayVideoGoogleActivity.startActivity(mContext,path, new String[0]);
                }
            } else {
                IntentUtils.imgDetails(mContext, data.getFpath());
            }
        }catch (Exception e){
            LogEx.logE(e);
        }
    }
}
