/*
 * Turns horizontal flings on a SurfaceView into a choice among four indexes, 0 to 3, that wrap
 * around. Each accepted fling moves currentViewLinkType one step, shows the ImageView given to
 * setCover with the drawable for the new index, and hands the index to the PlayerTouchListener.
 * Callers share state through setters: setIsChangeView blocks flings while a switch is running,
 * and setCurrentViewLinkType moves the starting index without changing the cover. Gestures are
 * detected only when the view is built through the two-argument constructor, the one XML inflation
 * uses.
 */
package com.peldevia.gekogear.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.interfaces.PlayerTouchListener;

/**
 * 复写SurfaceView 实现播放器的动态拖动
 */


public class ScollerPlayer extends SurfaceView {
    private GestureDetector mDetector;
    protected final float FLIP_DISTANCE = 100;            // 设置滑动的距离
    /**
     * Expected within 0 to 3, but values set from outside are not clamped: from 5 the next left
     * fling gives 6 and wraps to 0, while from -2 it gives -1, which matches no cover case and
     * still reaches the listener.
     */
    private int currentViewLinkType = 2;    // 默认选中下标2
    private PlayerTouchListener mPlayerTouchListener; // 触摸播放窗口监听事件
    private ImageView imageView;
    /**
     * While true, onFling ignores every fling and returns false, leaving the index and the cover
     * unchanged.
     */
    private boolean IsChangeView; // 是否正在切换，滑动事件是否需要拦截

    public ScollerPlayer(Context context) {
        super(context);
    }

    public void setPlayerTouchListener(PlayerTouchListener streamPlayerTouchListener) {
        mPlayerTouchListener = streamPlayerTouchListener;
    }

    public ScollerPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDetector();
    }

    public void setCurrentViewLinkType(int currentViewLinkType) {
        this.currentViewLinkType = currentViewLinkType;
    }

    public ScollerPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScollerPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initDetector() {
        // The single-argument GestureDetector constructor binds to the calling thread's Looper, so
        // the view has to be created on a thread that has one, as inflation on the main thread
        // does.
        mDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // For a down event GestureDetector.onTouchEvent returns this value, and
                // onTouchEvent below passes it on unchanged.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 滑动就显示cover封面
                if (!IsChangeView && imageView != null) {
                    Log.d("1231321", "onFling:  -------   走里面");
                    imageView.setVisibility(VISIBLE);

                    // e1 is where the gesture started, so a finger moving right to left gives a
                    // positive difference and steps forward, 3 wrapping to 0. A zero or negative
                    // difference steps back, 0 wrapping to 3. Mostly vertical flings also land
                    // here, since only X is compared.
                    if (e1.getX() - e2.getX() > 0) {
                        currentViewLinkType++;
                        if (currentViewLinkType > 3)
                            currentViewLinkType = 0;
                    } else {
                        currentViewLinkType--;
                        if (currentViewLinkType < 0)
                            currentViewLinkType = 3;
                    }
                    // 选择封面
                    switch (currentViewLinkType) {
                        case 0:
                            imageView.setImageResource(R.mipmap.image_0);
                            break;
                        case 1:
                            imageView.setImageResource(R.mipmap.image_1);
                            break;
                        case 2:
                            imageView.setImageResource(R.mipmap.image_2);
                            break;
                        case 3:
                            imageView.setImageResource(R.mipmap.image_3);
                            break;
                    }
                    // True is returned only when a listener received the index; without one the
                    // cover still changes but the fling is reported as unhandled. The listener
                    // gets the new index through touchToLeft for both directions.
                    if (mPlayerTouchListener != null) {
                        mPlayerTouchListener.touchToLeft(currentViewLinkType);
                        return true;
                    }
                } else {
                    Log.d("1231321", "onFling:  -------   走外面");
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Without a cover view, onFling takes its else branch and returns false for every fling.
     */
    public void setCover(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 只有带属性集的构造方法会创建手势检测器
        if (mDetector == null) {
            return super.onTouchEvent(event);
        }
        // The detector's result becomes this view's result, so SurfaceView's own touch handling is
        // skipped whenever the detector exists.
        return mDetector.onTouchEvent(event);
    }

    public void setIsChangeView(boolean IsChangeView) {
        this.IsChangeView = IsChangeView;
    }
}
