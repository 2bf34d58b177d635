/* Stand-in for the unserved library Android-PullToRefresh (class
 * com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase): pull-to-refresh around a list
 * or grid. When a scroll comes to rest with the last item on screen, the last-item listener fires,
 * and in PULL_FROM_END or BOTH mode the pull-up refresh starts too. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean lastItemVisible;

    public PullToRefreshAdapterViewBase(Context context) {
        this(context, null);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installs the end-of-list watcher; the wrapped view routes app listeners through it.
        getRefreshableView().setOnScrollListener(null);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public void scrollToTop() {
        getRefreshableView().setSelection(0);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        if (view.getChildCount() == 0) {
            return true;
        }
        View first = view.getChildAt(0);
        return view.getFirstVisiblePosition() == 0 && first.getTop() >= view.getPaddingTop();
    }

    /**
     * Wraps a scroll listener set on the wrapped view so that this class still sees the scrolling.
     * The wrapped views call it from their setOnScrollListener.
     */
    AbsListView.OnScrollListener wrapScrollListener(final AbsListView.OnScrollListener appListener) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (appListener != null) {
                    appListener.onScrollStateChanged(view, scrollState);
                }
                if (scrollState == SCROLL_STATE_IDLE && lastItemVisible) {
                    onLastItemReached();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (appListener != null) {
                    appListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                lastItemVisible = totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
            }
        };
    }

    private void onLastItemReached() {
        if (onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
        if (getMode().pullsFromEnd()) {
            startRefresh(false);
        }
    }
}
