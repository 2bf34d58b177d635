package com.quadavia.im.util;

import android.util.SparseArray;
import android.view.View;

import com.quadavia.im.R;

/**
 * findViewById for list rows, remembered per row: the children found in a row are kept in the
 * row's tag under R.id.view_cache, so a recycled row looks each id up only once. The row's plain
 * tag stays free for its adapter.
 */
public class ViewCache {

    /**
     * The view with this id in the row (the row itself included), or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewCached(View row, int id) {
        SparseArray<View> views = (SparseArray<View>) row.getTag(R.id.view_cache);
        if (views == null) {
            views = new SparseArray<>();
            row.setTag(R.id.view_cache, views);
        }
        View view = views.get(id);
        if (view == null) {
            view = row.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return (T) view;
    }
}
