package com.peldevia.gekogear.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.peldevia.gekogear.R;

/**
 * The bottom bar of the main screen: three tabs (camera, album, about). Selecting one, by a click
 * or by setCurrentTab, highlights it and tells the listener.
 */
public class CustomTabWidget extends LinearLayout {

    public interface OnTabSelectListener {
        void onTabSelect(int position);
    }

    private static final int[] TAB_IDS = {R.id.tab_camera, R.id.tab_album, R.id.tab_about};

    private OnTabSelectListener mListener;

    public CustomTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_custom_tab_widget, this);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int position = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position);
                }
            });
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setCurrentTab(int position) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == position);
        }
        if (mListener != null) {
            mListener.onTabSelect(position);
        }
    }

    /** As setCurrentTab, once the screen is laid out (the listener may need views set up later). */
    public void setCurrentTabPost(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                setCurrentTab(position);
            }
        });
    }
}
