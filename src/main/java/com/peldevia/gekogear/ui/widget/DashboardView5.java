/*
 * Draws a speedometer scaled to the view: a track arc, a filled arc and a needle for the speed,
 * tick marks, and the speed number with its unit below the centre. setVelocity stores the speed
 * and unit index and requests a redraw. onDraw derives every size from the radius r, which is 90%
 * of half the smaller side, and from the stroke r/12, reusing one Paint and one RectF.
 */
package com.peldevia.gekogear.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.peldevia.gekogear.R;

/**
 * Speed gauge of the GPS players: a 240-degree dial with ticks, the needle, and the speed with its
 * unit (0 km/h, 1 mph).
 */
public class DashboardView5 extends View {
    private static final String[] UNITS = {"km/h", "mph"};
    private static final int MAX_SPEED = 200;
    /**
     * Canvas angles run clockwise from 3 o'clock, so the dial starts at lower left (150) and ends
     * at 390, lower right.
     */
    private static final float START_ANGLE = 150;
    private static final float SWEEP_ANGLE = 240;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private int mSpeed;
    private int mUnit;

    public DashboardView5(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setVelocity(int speed, int unit) {
        mSpeed = speed;
        mUnit = unit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.9f;
        float stroke = r / 12;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(getResources().getColor(R.color.tab_normal));
        mArc.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(mArc, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        // Clamped to 0..200 for the arc and needle only: 50 gives 240 * 50 / 200 = 60 degrees,
        // while 250 draws as 200 but the text still reads 250.
        float angle = SWEEP_ANGLE * Math.max(0, Math.min(mSpeed, MAX_SPEED)) / MAX_SPEED;
        mPaint.setColor(getResources().getColor(R.color.accent));
        canvas.drawArc(mArc, START_ANGLE, angle, false, mPaint);

        // a tick every 20, the long ones every 40
        mPaint.setStrokeWidth(stroke / 3);
        mPaint.setColor(getResources().getColor(R.color.text_hint));
        for (int v = 0; v <= MAX_SPEED; v += 20) {
            double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * v / MAX_SPEED);
            // Ticks end one stroke inside r; those at multiples of 40 start 2.5 strokes in, the
            // rest 1.5.
            float inner = r - stroke * (v % 40 == 0 ? 2.5f : 1.5f);
            canvas.drawLine(cx + (float) Math.cos(a) * inner, cy + (float) Math.sin(a) * inner,
                    cx + (float) Math.cos(a) * (r - stroke), cy + (float) Math.sin(a) * (r - stroke), mPaint);
        }

        double needle = Math.toRadians(START_ANGLE + angle);
        mPaint.setStrokeWidth(stroke / 2);
        mPaint.setColor(getResources().getColor(R.color.tip_warning));
        canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * r * 0.7f, cy + (float) Math.sin(needle) * r * 0.7f, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, stroke, mPaint);

        mPaint.setColor(getResources().getColor(R.color.text_dark));
        mPaint.setTextSize(r / 2.5f);
        canvas.drawText(String.valueOf(mSpeed), cx, cy + r * 0.55f, mPaint);
        mPaint.setTextSize(r / 5);
        // mUnit must be 0 or 1 to index UNITS.
        canvas.drawText(UNITS[mUnit], cx, cy + r * 0.8f, mPaint);
    }
}
