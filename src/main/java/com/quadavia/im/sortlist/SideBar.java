/*
 * Splits the strip's padded height into 27 equal cells, one per LETTERS entry, and uses that same
 * split both to draw each letter centred in its cell and to turn a touch's y position into a
 * letter. The touched index lives in choose, which both onDraw and dispatchTouchEvent read: a
 * touch sets it and repaints, and lifting or cancelling resets it. The listener, text view and
 * exist map are set after construction, and any of them may stay null.
 */
package com.quadavia.im.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * The A-Z strip beside a sorted list. Touching a letter reports it to the listener and shows it in
 * the given TextView while the finger is down. Letters that occur in the list (setExistMap) are
 * drawn dark, the others grey.
 */
public class SideBar extends View {

    public interface OnLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnLetterChangedListener listener;
    private TextView textView;
    private Map<String, Integer> existMap;
    /**
     * -1 while no letter is touched; otherwise an index into LETTERS, drawn highlighted.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11sp is turned into pixels through the display metrics, so the letters follow the user's
        // font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    /** The view that shows the touched letter; it is hidden when the touch ends. */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /** The letters present in the list; null draws every letter as present. */
    public void setExistMap(Map<String, Integer> existMap) {
        this.existMap = existMap;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        if (height <= 0) {
            return;
        }
        // Example: a content height of 540 gives 20-pixel cells, so "C" (index 2) is centred at
        // paddingTop + 50.
        float cell = height / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean exists = existMap == null || existMap.containsKey(LETTERS[i]);
            if (i == choose) {
                paint.setColor(Color.parseColor("#FF4081"));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setColor(exists ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
                paint.setTypeface(Typeface.DEFAULT);
            }
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // until the glyph's middle sits on the cell centre.
            float y = getPaddingTop() + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example with height 540 and no padding: y=100 gives 100/540*27 = 5.0, index 5, "F"; a
        // touch below the strip gives 27 or more, which the range check skips.
        int index = height <= 0 ? -1
                : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Only a change of cell is reported, so a finger moving within one cell does not
                // call the listener on every move event.
                if (index >= 0 && index < LETTERS.length && index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true takes the whole gesture, so the move and up events keep coming here.
        return true;
    }
}
