/*
 * Shows one page of a three-step guide. get(index) stores the zero-based step in the arguments,
 * and onViewCreated picks the image, tip text and button label for that step. A click on the next
 * button reports the step index to the listener set by the host.
 */
package com.peldevia.gekogear.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.peldevia.gekogear.R;

public class GuideFragment extends Fragment {
    public static final int STEP_COUNT = 3;

    public interface OnNextStepClickListener {
        void onNextStep(int index);
    }

    private OnNextStepClickListener mListener;

    private static final String EX_INDEX = "index";
    private int mIndex;
    ImageView mIvCover;
    TextView mTvTip;
    Button mBtnNext;
    TextView mTvIndex;

    public static GuideFragment get(int index) {
        GuideFragment frg = new GuideFragment();
        Bundle data = new Bundle();
        data.putInt(EX_INDEX, index);
        frg.setArguments(data);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        Bundle data = getArguments();
        // Without arguments mIndex stays 0 and the views keep their layout defaults, but a click
        // still reports step 0.
        if (data != null) {
            mIndex = data.getInt(EX_INDEX);
            // Only the last page (index 2 when STEP_COUNT is 3) gets the finish label; the others
            // read next step.
            mBtnNext.setText(mIndex == STEP_COUNT - 1 ? R.string.guide_finish : R.string.next_step);
            int res = R.mipmap.ic_guide_1;
            int strRes = R.string.guide_step_1;
            // Index 0, and any index other than 1 or 2, keeps the first step's image and text, so
            // an out-of-range index shows step one.
            switch (mIndex) {
                case 1:
                    res = R.mipmap.ic_guide_2;
                    strRes = R.string.guide_step_2;
                    break;
                case 2:
                    res = R.mipmap.ic_guide_3;
                    strRes = R.string.guide_step_3;
                    break;
                default:
                    break;
            }
            mTvTip.setText(strRes);
            // Shown one-based, so index 1 displays "2/3".
            mTvIndex.setText((mIndex + 1) + "/" + STEP_COUNT);
            Glide.with(getContext()).load(res).into(mIvCover);
        }
    }

    public void setOnNextStepClickListener(OnNextStepClickListener listener) {
        mListener = listener;
    }

    /**
     * Called by the view binding's click listener on the next button.
     */
    public void onClick() {
        if (mListener != null) {
            mListener.onNextStep(mIndex);
        }
    }

}
