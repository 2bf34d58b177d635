/* Stand-in for the unserved library SlideListView (class com.roamer.slidelistview.SlideBaseAdapter,
 * decompiled name a_2): a BaseAdapter whose rows have a front view over optional left and right
 * back views. A sideways drag on a row slides the front away to show a back view. Decompiled
 * names: a = context, b = createConvertView, c = front view layout, d = left back view layout,
 * e = right back view layout (0 = none). */
package com.roamer.slidelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public abstract class a_2 extends BaseAdapter {

    public Context a;
    private SlideRow openRow;

    public a_2(Context context) {
        a = context;
    }

    /** Layout id of the row's front view. */
    public abstract int c(int position);

    /** Layout id of the row's left back view, or 0 for none. */
    public abstract int d(int position);

    /** Layout id of the row's right back view, or 0 for none. */
    public abstract int e(int position);

    /** Inflates a new row for the position: the back views with the front view on top. */
    public View b(int position) {
        LayoutInflater inflater = LayoutInflater.from(a);
        SlideRow row = new SlideRow(a);
        row.leftBack = inflateBack(inflater, row, d(position), Gravity.LEFT);
        row.rightBack = inflateBack(inflater, row, e(position), Gravity.RIGHT);
        row.front = inflater.inflate(c(position), row, false);
        row.addView(row.front);
        return row;
    }

    /** Closes an opened row before the rows are bound again. */
    @Override
    public void notifyDataSetChanged() {
        if (openRow != null) {
            openRow.setOffset(0);
            openRow = null;
        }
        super.notifyDataSetChanged();
    }

    private View inflateBack(LayoutInflater inflater, SlideRow row, int layoutId, int gravity) {
        if (layoutId == 0) {
            return null;
        }
        View back = inflater.inflate(layoutId, row, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) back.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = gravity | Gravity.CENTER_VERTICAL;
        back.setVisibility(View.INVISIBLE);
        row.addView(back);
        return back;
    }

    /** One row; the front view follows a sideways drag and snaps open or shut on release. */
    private class SlideRow extends FrameLayout {
        View front;
        View leftBack;
        View rightBack;
        private final int touchSlop;
        private boolean dragging;
        private float downX;
        private float downY;
        private float startOffset;

        SlideRow(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return track(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean wasDragging = dragging;
            if (track(ev) || wasDragging) {
                return true;
            }
            return super.onTouchEvent(ev);
        }

        private boolean track(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    startOffset = front.getTranslationX();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    if (!dragging && Math.abs(dx) > touchSlop
                            && Math.abs(dx) > Math.abs(ev.getY() - downY)
                            && (leftBack != null || rightBack != null)) {
                        dragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // Stops the press or click the row may have started.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (dragging) {
                        setOffset(startOffset + dx);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        float offset = front.getTranslationX();
                        if (rightBack != null && offset < -rightBack.getWidth() / 2f) {
                            setOffset(-rightBack.getWidth());
                        } else if (leftBack != null && offset > leftBack.getWidth() / 2f) {
                            setOffset(leftBack.getWidth());
                        } else {
                            setOffset(0);
                        }
                        dragging = false;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return dragging;
        }

        /** Moves the front view; only the back view it uncovers is shown, so closed rows
         *  cannot be clicked through. */
        void setOffset(float offset) {
            float min = rightBack != null ? -rightBack.getWidth() : 0;
            float max = leftBack != null ? leftBack.getWidth() : 0;
            offset = Math.max(min, Math.min(max, offset));
            front.setTranslationX(offset);
            if (leftBack != null) {
                leftBack.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            }
            if (rightBack != null) {
                rightBack.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            }
            if (offset != 0) {
                if (openRow != null && openRow != this) {
                    openRow.setOffset(0);
                }
                openRow = this;
            } else if (openRow == this) {
                openRow = null;
            }
        }
    }
}
