package com.quadavia.im.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Pull-to-refresh around the list of a slide adapter (com.roamer.slidelistview): the rows slide
 * sideways to show their actions, which the adapter's rows handle themselves, so the wrapped view
 * is a plain ListView.
 */
public class PullToRefreshSlideListView extends PullToRefreshListView {

    public PullToRefreshSlideListView(Context context) {
        super(context);
    }

    public PullToRefreshSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
