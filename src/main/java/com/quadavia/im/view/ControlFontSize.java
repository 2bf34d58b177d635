/*
 * Keeps one level in currentProgress and derives all geometry from it and the view's width.
 * lineStart and lineEnd inset the track 36dp from the padding, pointX spreads the levels evenly
 * along it, and nearestLevel inverts pointX by rounding. onDraw paints everything from that state.
 * onTouchEvent maps each down, move and up to a level, and moveTo stores it, redraws and notifies.
 * setCurrentProgress writes the same field but never calls the listener, so code can set the start
 * level without an echo.
 */
package com.quadavia.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadavia.im.R;

/**
 * A slider of font size levels: a line with one point per level (0 to LEVEL_COUNT - 1, smallest
 * on the left), a small "A" at the left end and a big one at the right, and a round thumb on the
 * current level. Touching or dragging moves the thumb to the nearest level; the listener hears
 * each new level.
 */
public class ControlFontSize extends View {

    /**
     * This value minus one is the number of gaps between points, and both pointX and nearestLevel
     * divide or multiply by it.
     */
    public static final int LEVEL_COUNT = 6;

    public interface PointResultListener {
        void onPointResult(int result);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    /**
     * Starts at the second level; clamp keeps every write within 0 to LEVEL_COUNT - 1.
     */
    private int currentProgress = 1;
    private PointResultListener listener;

    public ControlFontSize(Context context) {
        this(context, null);
    }

    public ControlFontSize(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlFontSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        int lineColor = getResources().getColor(R.color.zy_text_sec);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(1.5f * density);
        pointPaint.setColor(lineColor);
        thumbPaint.setColor(getResources().getColor(R.color.white));
        thumbBorderPaint.setColor(getResources().getColor(R.color.colorPrimary));
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(2 * density);
        textPaint.setColor(getResources().getColor(R.color.text_main));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Moves the thumb to level progress (clamped to the levels) without telling the listener. */
    public void setCurrentProgress(int progress) {
        currentProgress = clamp(progress);
        invalidate();
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setOnPointResultListener(PointResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 72dp of height, which resolveSize caps or replaces according to the parent's
        // mode; the width always takes the size the parent offers.
        int desiredHeight = (int) (72 * density);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float lineStart() {
        // The 36dp insets at both ends leave room for the "A" labels, which onDraw centres 16dp in
        // from each padded edge.
        return getPaddingLeft() + 36 * density;
    }

    private float lineEnd() {
        return getWidth() - getPaddingRight() - 36 * density;
    }

    private float pointX(int level) {
        // With width 1080, density 3 and no padding, the track runs from 108 to 972, so level 2
        // sits at 108 + 864 * 2 / 5 = 453.6.
        return lineStart() + (lineEnd() - lineStart()) * level / (LEVEL_COUNT - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(lineStart(), cy, lineEnd(), cy, linePaint);
        float pointRadius = 3 * density;
        for (int i = 0; i < LEVEL_COUNT; i++) {
            canvas.drawCircle(pointX(i), cy, pointRadius, pointPaint);
        }
        // Both labels share one paint, so the size is set before each draw.
        textPaint.setTextSize(12 * density);
        canvas.drawText("A", getPaddingLeft() + 16 * density, cy + 4 * density, textPaint);
        textPaint.setTextSize(20 * density);
        canvas.drawText("A", getWidth() - getPaddingRight() - 16 * density, cy + 7 * density, textPaint);
        float thumbRadius = 10 * density;
        float tx = pointX(currentProgress);
        canvas.drawCircle(tx, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(tx, cy, thumbRadius, thumbBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // On down the parent is asked not to intercept, so a scrolling container does not
                // take over the drag.
                if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(nearestLevel(event.getX()));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int nearestLevel(float x) {
        float span = lineEnd() - lineStart();
        // The span is zero or negative before layout, or when the view is narrower than its two
        // insets; the current level is kept rather than dividing by it.
        if (span <= 0) {
            return currentProgress;
        }
        // With the track from 108 to 972, x = 400 gives 292 / 864 * 5 = 1.69, which rounds to
        // level 2.
        return clamp(Math.round((x - lineStart()) / span * (LEVEL_COUNT - 1)));
    }

    private void moveTo(int level) {
        // Moves within the same level neither redraw nor notify, so the listener hears each level
        // change once.
        if (level == currentProgress) {
            return;
        }
        currentProgress = level;
        invalidate();
        if (listener != null) {
            listener.onPointResult(level);
        }
    }

    private static int clamp(int level) {
        return Math.max(0, Math.min(LEVEL_COUNT - 1, level));
    }
}
