/*
 * Pages a RecyclerView one item at a time and reports page events to a VideoPageListener. A
 * PagerSnapHelper, attached only while the list is on screen, snaps scrolling to one item. When
 * scrolling starts or stops, the snapped view's position goes out as onPageChanged, and on rest
 * also as onPageSelected if it differs from the last one. A child leaving the window is reported
 * as released, with its direction taken from the latest scroll step. The listener can be set at
 * any time; events before that are dropped.
 */
package com.quadavia.im.douyin;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A linear layout manager that pages: each item fills the list, a fling or drag snaps to one
 * item, and the page events go to a {@link VideoPageListener}.
 */
public class VideoLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private VideoPageListener pageListener;
    /**
     * Non-null only between onAttachedToWindow and onDetachedFromWindow; onScrollStateChanged
     * reports nothing while it is null.
     */
    private RecyclerView recyclerView;
    private boolean scrollEnabled = true;
    /**
     * Set by the first layout that has children even when no listener is set yet, so a listener
     * set later never gets onInitComplete.
     */
    private boolean initNotified;
    /**
     * The position last reported through onPageSelected, -1 before the first one.
     */
    private int selectedPosition = -1;
    /**
     * The direction of the latest scroll step: positive forward, negative backward.
     */
    private int drift;

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (pageListener != null) {
                        // Zero counts as forward, so a page released before any scroll reports
                        // isNext true; e.g. after a last step of dy = 120 a detaching page also
                        // reports true.
                        pageListener.onPageRelease(drift >= 0, getPosition(view));
                    }
                }
            };

    public VideoLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setPageListener(VideoPageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setOnPageListener(VideoPageListener pageListener) {
        setPageListener(pageListener);
    }

    /**
     * False stops the list from scrolling by touch or fling; scrollToPosition still jumps.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(attachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(attachListener);
        // Null unhooks the helper from the old list, so attaching to a new one does not leave two
        // snap handlers.
        snapHelper.attachToRecyclerView(null);
        recyclerView = null;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!initNotified && getChildCount() > 0) {
            initNotified = true;
            if (pageListener != null) {
                pageListener.onInitComplete();
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (pageListener == null || recyclerView == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        // SCROLL_STATE_SETTLING matches neither branch, so a fling reports only when it comes to
        // rest.
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            pageListener.onPageChanged(false, position);
        } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
            pageListener.onPageChanged(true, position);
            // Letting go on the same page gives no second onPageSelected; e.g. with 5 items,
            // resting on position 4 reports isBottom true, since 4 == 5 - 1.
            if (position != selectedPosition) {
                selectedPosition = position;
                pageListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Stores the requested step before super runs, so at the list's end the sign still
        // reflects the user's direction even if nothing scrolls.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
