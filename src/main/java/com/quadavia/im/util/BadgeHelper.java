package com.quadavia.im.util;

import android.view.View;
import android.widget.TextView;

/**
 * The unread-count badges of list rows.
 */
public class BadgeHelper {

    /** Counts above this show as "99+". */
    private static final int MAX_SHOWN = 99;

    /**
     * Shows count on the badge, or hides the badge when there is nothing unread.
     */
    public static void showUnreadNum(TextView badge, int count) {
        if (badge == null) {
            return;
        }
        if (count <= 0) {
            badge.setVisibility(View.GONE);
            return;
        }
        badge.setText(count > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(count));
        badge.setVisibility(View.VISIBLE);
    }
}
