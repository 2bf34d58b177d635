/* Stand-in for the unserved library Android-PullToRefresh (class
 * com.handmark.pulltorefresh.library.PullToRefreshListView): pull-to-refresh around a ListView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Unlike the library, a scroll listener set directly on the inner list keeps the end-of-list
 * watch.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context) {
            @Override
            public void setOnScrollListener(OnScrollListener l) {
                super.setOnScrollListener(wrapScrollListener(l));
            }
        };
    }
}
