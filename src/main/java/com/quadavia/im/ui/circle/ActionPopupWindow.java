package com.quadavia.im.ui.circle;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A drop-down action menu made from a layout: every clickable view of the layout (the items mark
 * themselves android:clickable) reports its taps to the listener given here, which tells the items
 * apart by id and dismisses the menu itself. A touch outside also dismisses it. The caller reaches
 * the items through getContentView() to show, hide or label them.
 */
public class ActionPopupWindow extends PopupWindow {

    public ActionPopupWindow(Activity context, int layoutId, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bindClicks(getContentView(), listener);

        // A background is what lets an outside touch dismiss the popup on older platforms.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    private static void bindClicks(View view, View.OnClickListener listener) {
        if (view.isClickable() && view.getId() != View.NO_ID) {
            view.setOnClickListener(listener);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindClicks(group.getChildAt(i), listener);
            }
        }
    }

    /**
     * Shows the menu under the anchor (a title bar's menu icon), its right edge on the anchor's
     * right edge.
     */
    public void showAsMenu(View anchor) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        showAsDropDown(anchor, anchor.getWidth() - content.getMeasuredWidth(), 0);
    }
}
