/* Stand-in for the unserved library SwipeBackHelper (class com.jude.swipbackhelper.SwipeBackHelper):
 * a right swipe that starts at the left edge of the screen finishes the activity. The calls keep
 * the decompiled names: d = onCreate, f = onPostCreate, e = onDestroy. */
package com.jude.swipbackhelper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class SwipeBackHelper {

    private static final Map<Activity, SwipeBackLayout> pages = new HashMap<>();

    /** onCreate: prepares the swipe layout for the activity. */
    public static void d(Activity activity) {
        if (!pages.containsKey(activity)) {
            pages.put(activity, new SwipeBackLayout(activity));
        }
    }

    /** onPostCreate: moves the content views into the swipe layout once setContentView has run. */
    public static void f(Activity activity) {
        SwipeBackLayout layout = pages.get(activity);
        if (layout == null || layout.getParent() != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            layout.addView(child);
        }
        content.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** onDestroy: forgets the activity. */
    public static void e(Activity activity) {
        pages.remove(activity);
    }

    /** Follows a drag that starts at the left edge; past a third of the width the activity ends. */
    private static class SwipeBackLayout extends FrameLayout {
        private final Activity activity;
        private final int edgeSize;
        private final int touchSlop;
        private boolean tracking;
        private boolean dragging;
        private float downX;
        private float downY;

        SwipeBackLayout(Activity activity) {
            super(activity);
            this.activity = activity;
            edgeSize = (int) (24 * getResources().getDisplayMetrics().density);
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return track(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            track(ev);
            return tracking || dragging;
        }

        private boolean track(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    tracking = ev.getX() <= edgeSize;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getRawX() - downX;
                    if (tracking && !dragging && dx > touchSlop
                            && dx > Math.abs(ev.getRawY() - downY)) {
                        dragging = true;
                    }
                    if (dragging) {
                        setTranslationX(Math.max(0f, dx));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        if (ev.getActionMasked() == MotionEvent.ACTION_UP
                                && getTranslationX() > getWidth() / 3f) {
                            activity.finish();
                        } else {
                            animate().translationX(0f);
                        }
                    }
                    tracking = false;
                    dragging = false;
                    break;
                default:
                    break;
            }
            return dragging;
        }
    }
}
