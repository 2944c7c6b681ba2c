/*
 * Shows a title that opens a list popup, as wide as the screen, of the strings added through
 * addMenuTitle; picking a row makes it the title and reports its index. The popup is built on the
 * first click and then reused, with later clicks toggling it. Outside touches are ignored, so it
 * closes on a pick, on close(), or on another click. setCurrentView is the single path that
 * changes the index, used both by row picks and by callers.
 */
package com.peldevia.gekogear.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.utils.DUtils;
import com.peldevia.gekogear.utils.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换菜单，点击弹出列表，选中后修改标题
 */

public class SimpleSwitchMenu extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Starts at 1 whatever titles exist; it follows the shown title only once setCurrentView runs.
     */
    private int currentIndex = 1;
    private ListPopupWindow mPopupWindow; // 弹窗
    private List<String> mMenuTitles; // 内容
    private OnSimpleSwitchListener mListener; // 项目选中事件监听
    private View mAnchorView;
    TextView mTvTitle; // 标题

    public SimpleSwitchMenu(Context context) {
        this(context, null);
    }

    public SimpleSwitchMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this layout itself, so tv_title has to be in view_simple_switch_menu for
        // mTvTitle to be found.
        inflate(context, R.layout.view_simple_switch_menu, this);
        mTvTitle = findViewById(R.id.tv_title);
        setClickable(true);
        setOnClickListener(this);
    }

    public void setAnchorView(View anchorView) {
        this.mAnchorView = anchorView;
    }

    public void addMenuTitle(String title) {
        if (title == null)
            return;
        if (mMenuTitles == null) {
            mMenuTitles = new ArrayList<>();
        }
        // Each added title replaces the shown text, so after adding A, B and C the menu shows C
        // while currentIndex still says 1.
        mTvTitle.setText(title);
        mMenuTitles.add(title);
    }

    @Override
    public void onClick(View v) {
        // Built lazily on the first click, so the adapter is created once, from whatever
        // mMenuTitles holds at that moment.
        if (mPopupWindow == null) {
            mPopupWindow = new ListPopupWindow(getContext());
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.view_simple_switch_menu_item, R.id.tv_title, mMenuTitles);
            mPopupWindow.setAdapter(arrayAdapter);
            mPopupWindow.setOnItemClickListener(this);
            Point screenPoint = DUtils.getScreenSize(getContext()); // 屏幕大小
            mPopupWindow.setContentWidth(screenPoint.x);
            // Touches outside no longer dismiss the list, so it stays open until a row is picked,
            // this view is clicked again, or close() is called.
            mPopupWindow.setForceIgnoreOutsideTouch(true);
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            // The anchor is set on every show, so a later setAnchorView takes effect at the next
            // opening; without one the popup hangs under this view.
            mPopupWindow.setAnchorView(mAnchorView != null ? mAnchorView : v);
            mPopupWindow.show();
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MLog.log("onItemClick:" + position);
        setCurrentView(position);
    }
    /**
     * currentIndex has to be a valid index into mMenuTitles, or get throws after the field has
     * already been overwritten. The listener fires on every call, even when the index is unchanged
     * and when the call comes from code rather than a pick.
     */
    public void setCurrentView(int currentIndex) {
        this.currentIndex = currentIndex;
        String currentPart = mMenuTitles.get(currentIndex);
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mTvTitle.setText(currentPart);
        if (mListener != null) {
            mListener.onSimpleSwitch(currentIndex);
        }
    }

    public void close() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public interface OnSimpleSwitchListener {
        void onSimpleSwitch(int position);
    }

    public void setOnSimpleSwitchListener(OnSimpleSwitchListener listener) {
        mListener = listener;
    }
}
