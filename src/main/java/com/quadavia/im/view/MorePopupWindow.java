package com.quadavia.im.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.AppContext;

/**
 * The "+" menu of the meet tab: scan, create a group, add friends, search public numbers. A tap
 * on an item goes to the listener given here with the item's id (R.id.scanning,
 * R.id.create_group, R.id.add_friends, R.id.search_public_number); the listener dismisses the
 * popup. A touch outside also dismisses it.
 */
public class MorePopupWindow extends PopupWindow {

    /**
     * session is the caller's login facade; the items need nothing from it yet.
     */
    public MorePopupWindow(Activity context, View.OnClickListener listener, AppContext session) {
        super(LayoutInflater.from(context).inflate(R.layout.popu_more, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View contentView = getContentView();
        contentView.findViewById(R.id.scanning).setOnClickListener(listener);
        contentView.findViewById(R.id.create_group).setOnClickListener(listener);
        contentView.findViewById(R.id.add_friends).setOnClickListener(listener);
        contentView.findViewById(R.id.search_public_number).setOnClickListener(listener);

        // A background is what lets an outside touch dismiss the popup on older platforms.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
