/*
 * Sizes a FrameLayout so that its width and height keep a fixed ratio, read from the XML
 * attributes relative and showRatio. During measuring, the side named by mRelative is taken from
 * the parent only when that side's spec is EXACTLY. The other side is computed from the ratio, and
 * both sizes are then given to every child as EXACTLY specs. In any other case the normal
 * FrameLayout measuring runs and the ratio is ignored.
 */
package com.peldevia.gekogear.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.peldevia.gekogear.R;

/**
 * 一个自定义FrameLayout，他的宽度和高度成一定比例 优先于宽度比例，请赋好高度值
 */

public class RatioFrameLayout extends FrameLayout {
    /**
     * The values of the relative attribute's width and height enums.
     */
    public static final int RELATIVE_WIDTH = 0; // 以宽度为基本
    public static final int RELATIVE_HEIGHT = 1; // 以高度为基本
    /**
     * Width divided by height, so 1.5 means 3:2. onMeasure reads this field and mRelative on every
     * pass, so assigning them from code shows only after the next layout pass, for example after
     * requestLayout().
     */
    public float mShowRatio = 0f; // 显示比例（宽 : 高）
    public int mRelative = RELATIVE_WIDTH; // 基于谁的变化

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 把xml中对应的样式属性取出来
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.RatioFrameLayout);
        mRelative = styledAttrs.getInt(R.styleable.RatioFrameLayout_relative, RELATIVE_WIDTH);
        mShowRatio = styledAttrs.getFloat(R.styleable.RatioFrameLayout_showRatio, 0);
        // Recycling returns the TypedArray to the shared pool, so it has to come after both values
        // are read.
        styledAttrs.recycle();
    }

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (mRelative == RELATIVE_WIDTH && widthMode == MeasureSpec.EXACTLY) {
            // 宽度的精确度已知
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Adding 0.5 before the int cast rounds to the nearest pixel: width 1080 with ratio
            // 1.5 gives 720.5, cast to 720, while width 1081 gives about 721.17, cast to 721. The
            // computed height is not checked against the parent's height spec.
            int height = (int) (width / mShowRatio + 0.5f);
            // 设置自身的宽高
            setMeasuredDimension(width, height);
            // 设置子窗体的测量值 (measureChildren takes the padding off itself)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        } else if (mRelative == RELATIVE_HEIGHT && heightMode == MeasureSpec.EXACTLY) {
            // 高度的精确度已知
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Same rounding the other way round: height 600 with ratio 1.5 gives 900.5, cast to
            // 900.
            int width = (int) (height * mShowRatio + 0.5f);
            // 设置自身的宽高
            setMeasuredDimension(width, height);
            // 设置子窗体的测量值 (measureChildren takes the padding off itself)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Reached when the base side's spec is AT_MOST or UNSPECIFIED, as with wrap_content,
            // or when mRelative holds neither constant; the layout then sizes itself to its
            // children.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
