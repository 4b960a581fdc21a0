// Stands in for the app's own gesture lock view, missing from the first commit: written from its callers.
package com.normelia.module.common.widget.gesturelock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.normelia.module.common.R;
import com.normelia.module.common.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3×3 pattern lock. The dots are numbered 0 to 8, row by row; a gesture's key is the string of the
 * dots it joined, in order ("0125"). A line straight over a dot joins that dot too. When the finger
 * lifts, the listener gets the key and whether the gesture joined at least {@link #MIN_DOTS} dots;
 * comparing the key is the caller's part, which then shows the verdict with {@link #setUpDiyColor}.
 * The pattern clears itself a moment after it ends.
 */
public class GestureLockView extends View {

    /** Fewest dots a gesture joins to count as a valid one. */
    public static final int MIN_DOTS = 4;

    private static final int NORMAL_COLOR = 0xFFC8CDD3;
    private static final int RIGHT_COLOR = 0xFF27AE60;
    private static final int WRONG_COLOR = 0xFFEB5757;
    private static final long CLEAR_DELAY_MS = 1000;
    private static final int DEFAULT_SIZE_DP = 280;

    /**
     * STATE_FINISHED draws in the theme colour, like drawing, until the listener gives a verdict.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAWING = 1;
    private static final int STATE_FINISHED = 2;
    private static final int STATE_RIGHT = 3;
    private static final int STATE_WRONG = 4;

    private final int mDrawingColor;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mLinePath = new Path();
    /**
     * Centre of dot i. These are filled in onSizeChanged and are zero until the first layout.
     */
    private final float[] mCenterX = new float[9];
    private final float[] mCenterY = new float[9];
    /**
     * mSelected[i] is true exactly when i is in mPattern, so no dot is joined twice.
     */
    private final boolean[] mSelected = new boolean[9];
    private final List<Integer> mPattern = new ArrayList<>();
    private float mRadius;
    private float mTouchX;
    private float mTouchY;
    private int mState = STATE_IDLE;
    private OnGestureFinishListener mListener;

    /**
     * One shared runnable, so removeCallbacks can cancel a pending clear when a new gesture starts
     * or a verdict restarts the delay.
     */
    private final Runnable mClear = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    /** Told when a gesture ends (the finger lifts after joining at least one dot). */
    public interface OnGestureFinishListener {
        /**
         * @param success the gesture joined at least {@link #MIN_DOTS} dots
         * @param key     the joined dots' numbers, in order
         */
        void OnGestureFinish(boolean success, String key);
    }

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawingColor = ContextCompat.getColor(context, R.color.theme);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(ScreenUtil.dp2px(1.5f));
        mDotPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(ScreenUtil.dp2px(3f));
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        mListener = listener;
    }

    /** Colours the finished gesture as right (true) or wrong (false) until it clears. */
    public void setUpDiyColor(boolean right) {
        // With no pattern (already cleared) there is nothing to colour, so the verdict is dropped.
        if (mPattern.isEmpty()) return;
        mState = right ? STATE_RIGHT : STATE_WRONG;
        invalidate();
        // Restarts the delay, so the verdict shows for the full CLEAR_DELAY_MS from now.
        removeCallbacks(mClear);
        postDelayed(mClear, CLEAR_DELAY_MS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the height follows the resolved width unless the parent forces another.
        int width = resolveSize(ScreenUtil.dp2px(DEFAULT_SIZE_DP), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        // A square 3×3 grid centred in the padded area. For example, 280×300 content gives 93.3 px
        // cells and a 10 px top margin.
        float cell = Math.min(contentWidth, contentHeight) / 3f;
        float left = getPaddingLeft() + (contentWidth - cell * 3) / 2;
        float top = getPaddingTop() + (contentHeight - cell * 3) / 2;
        for (int i = 0; i < 9; i++) {
            mCenterX[i] = left + cell * (i % 3 + 0.5f);
            mCenterY[i] = top + cell * (i / 3 + 0.5f);
        }
        // The ring radius is 30% of a cell. dotAt reaches 36%, so two neighbours' reach areas (72%
        // together) never overlap.
        mRadius = cell * 0.3f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mClear);
                resetPattern();
                mState = STATE_DRAWING;
                // Keeps a scrolling parent from taking the gesture mid-draw.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                trackTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves after a gesture finished or was cancelled are ignored until the next DOWN.
                if (mState != STATE_DRAWING) return true;
                // Batched historical points are tracked too, so a fast swipe does not skip a dot
                // it passed over.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    trackTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                trackTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (mState != STATE_DRAWING) return true;
                // The last point can still join a dot before the gesture closes.
                trackTo(event.getX(), event.getY());
                finishGesture();
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mClear);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = stateColor();
        if (!mPattern.isEmpty()) {
            mLinePath.reset();
            for (int i = 0; i < mPattern.size(); i++) {
                int dot = mPattern.get(i);
                if (i == 0) mLinePath.moveTo(mCenterX[dot], mCenterY[dot]);
                else mLinePath.lineTo(mCenterX[dot], mCenterY[dot]);
            }
            // While drawing, the line trails to the finger.
            if (mState == STATE_DRAWING) mLinePath.lineTo(mTouchX, mTouchY);
            mLinePaint.setColor(color);
            canvas.drawPath(mLinePath, mLinePaint);
        }
        for (int i = 0; i < 9; i++) {
            int dotColor = mSelected[i] ? color : NORMAL_COLOR;
            mRingPaint.setColor(dotColor);
            canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius, mRingPaint);
            mDotPaint.setColor(dotColor);
            // Joined dots draw a larger centre (35% of the ring) than idle ones (20%).
            canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius * (mSelected[i] ? 0.35f : 0.2f), mDotPaint);
        }
    }

    private int stateColor() {
        switch (mState) {
            case STATE_RIGHT:
                return RIGHT_COLOR;
            case STATE_WRONG:
                return WRONG_COLOR;
            default:
                return mDrawingColor;
        }
    }

    /** Follows the finger to (x, y), joining the dot under it. */
    private void trackTo(float x, float y) {
        mTouchX = x;
        mTouchY = y;
        int dot = dotAt(x, y);
        // Off every dot, or on one already joined: only the trailing line moves.
        if (dot < 0 || mSelected[dot]) return;
        if (!mPattern.isEmpty()) {
            int last = mPattern.get(mPattern.size() - 1);
            // When both the row sum and the column sum are even, a dot lies halfway between. 2→6
            // gives rows 2, cols 2, middle 4; 0→5 gives rows 1, so there is none.
            int rows = last / 3 + dot / 3;
            int cols = last % 3 + dot % 3;
            // a straight line over a dot in between (0 to 2, 0 to 8...) joins it on the way
            if (rows % 2 == 0 && cols % 2 == 0) {
                int middle = rows / 2 * 3 + cols / 2;
                // A middle dot already joined is passed over, not added again.
                if (!mSelected[middle]) select(middle);
            }
        }
        select(dot);
    }

    private void select(int dot) {
        mSelected[dot] = true;
        mPattern.add(dot);
    }

    private int dotAt(float x, float y) {
        // The hit area is 20% wider than the drawn ring; comparing squares avoids a square root.
        float reach = mRadius * 1.2f;
        for (int i = 0; i < 9; i++) {
            float dx = x - mCenterX[i];
            float dy = y - mCenterY[i];
            if (dx * dx + dy * dy <= reach * reach) return i;
        }
        return -1;
    }

    private void finishGesture() {
        // An UP that joined no dot reports nothing and clears at once.
        if (mPattern.isEmpty()) {
            clearPattern();
            return;
        }
        StringBuilder key = new StringBuilder();
        // Dots are 0 to 8, one digit each, so the key's length equals the dot count.
        for (int dot : mPattern) key.append(dot);
        boolean success = mPattern.size() >= MIN_DOTS;
        // a short gesture shows as wrong unless the listener says otherwise
        mState = success ? STATE_FINISHED : STATE_WRONG;
        // Clears after CLEAR_DELAY_MS unless setUpDiyColor restarts the timer or a new touch
        // cancels it.
        postDelayed(mClear, CLEAR_DELAY_MS);
        // Called last, so a setUpDiyColor call from inside the listener sees the finished pattern
        // and overrides this state.
        if (mListener != null) mListener.OnGestureFinish(success, key.toString());
    }

    private void resetPattern() {
        mPattern.clear();
        for (int i = 0; i < 9; i++) mSelected[i] = false;
    }

    private void clearPattern() {
        // Cancels any pending clear so a stale one cannot wipe a later gesture.
        removeCallbacks(mClear);
        resetPattern();
        mState = STATE_IDLE;
        invalidate();
    }
}
