/* Stand-in for the unserved library Android-PullToRefresh (class
 * com.handmark.pulltorefresh.library.PullToRefreshGridView): pull-to-refresh around a GridView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Unlike the library, a scroll listener set directly on the inner grid keeps the end-of-list
 * watch.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context) {
        return new GridView(context) {
            @Override
            public void setOnScrollListener(OnScrollListener l) {
                super.setOnScrollListener(wrapScrollListener(l));
            }
        };
    }
}
