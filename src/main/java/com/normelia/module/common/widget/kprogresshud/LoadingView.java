/*
 * Draws a fixed-size spinner: a full ring and a quarter arc whose start angle follows a looping
 * animator. The animator is created when the view is attached and cancelled on detach. Each tick
 * stores the angle and invalidates, so onDraw paints the arc at its new position.
 */
package com.normelia.module.common.widget.kprogresshud;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.normelia.module.common.utils.ScreenUtil;

/**
 * Spinner of the loading HUD: a white arc turning over a faint ring while the view is attached.
 */
public class LoadingView extends View {

    private static final int SIZE_DP = 40;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private ValueAnimator mAnimator;
    private float mAngle;

    public LoadingView(Context context) {
        super(context);
        float stroke = ScreenUtil.dp2px(3f);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(0x4DFFFFFF);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40dp square, but resolveSize lets an exact or smaller at-most parent size win.
        int size = ScreenUtil.dp2px(SIZE_DP);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator on each attach: one full turn per 1000 ms, linear so the speed is
        // constant, repeating until detach.
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the updates from invalidating a view that has left its window. Clearing
        // the field lets the next attach start afresh.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by its width keeps the stroke
        // inside the view's bounds.
        float inset = mArcPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(mOval, mRingPaint);
        // Canvas angles start at 3 o'clock, so subtracting 90 starts the arc at 12 when mAngle is
        // 0. At mAngle 90 the 90° sweep runs from 3 to 6 o'clock.
        canvas.drawArc(mOval, mAngle - 90f, 90f, false, mArcPaint);
    }
}
