package com.quadavia.im.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A ViewPager inside a vertical scroll view (the profile screen's NestedScrollView) that takes the
 * height of its current page instead of a fixed one, so the outer view scrolls the page's content.
 * Each page hands over its root view with setObjectForPosition; resetHeight picks the page the
 * height follows.
 * <p>
 * A page with a list of its own (the moments page) sets setChildNeedScroll(true) while shown. Once
 * the outer view has scrolled far enough to pin the tab bar (setParentScrollToBottom(true)), a drag
 * on that page goes to the list, except a downward drag while the list is at its top
 * (setChildAtTheInitialPosition(true)), which goes back to the outer view.
 */
public class WrapContentHeightViewPager extends ViewPager {

    private final SparseArray<View> pageViews = new SparseArray<>();
    private int currentPosition;
    private boolean childNeedScroll;
    private boolean childAtTheInitialPosition = true;
    private boolean parentScrollToBottom;
    private float lastY;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers the root view of the page at position; the height follows it once that position
     * is chosen with resetHeight.
     */
    public void setObjectForPosition(View view, int position) {
        pageViews.put(position, view);
    }

    /**
     * Makes the pager take the height of the page at position and measures again.
     */
    public void resetHeight(int position) {
        currentPosition = position;
        requestLayout();
    }

    /**
     * Whether the shown page holds a list that scrolls by itself.
     */
    public void setChildNeedScroll(boolean childNeedScroll) {
        this.childNeedScroll = childNeedScroll;
    }

    /**
     * Whether that list is scrolled to its very top.
     */
    public void setChildAtTheInitialPosition(boolean childAtTheInitialPosition) {
        this.childAtTheInitialPosition = childAtTheInitialPosition;
    }

    /**
     * Whether the outer scroll view has scrolled far enough to pin the tab bar.
     */
    public void setParentScrollToBottom(boolean parentScrollToBottom) {
        this.parentScrollToBottom = parentScrollToBottom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = pageViews.get(currentPosition);
        if (page != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            page.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = page.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (childNeedScroll && parent != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getRawY();
                    parent.requestDisallowInterceptTouchEvent(parentScrollToBottom);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = ev.getRawY();
                    boolean pullingDown = y > lastY;
                    lastY = y;
                    parent.requestDisallowInterceptTouchEvent(parentScrollToBottom && !(childAtTheInitialPosition && pullingDown));
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
