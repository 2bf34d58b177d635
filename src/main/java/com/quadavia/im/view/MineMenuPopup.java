package com.quadavia.im.view;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;

/**
 * The "mine" menu of the activities screens: my orders and my shared activities. A tap on an item
 * goes to the listener given here with the item's id (R.id.ly_mine_order, R.id.ly_mine_shared);
 * the listener dismisses the popup. A touch outside also dismisses it.
 */
public class MineMenuPopup extends PopupWindow {

    public MineMenuPopup(BaseActivity context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popu_mine_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View contentView = getContentView();
        contentView.findViewById(R.id.ly_mine_order).setOnClickListener(listener);
        contentView.findViewById(R.id.ly_mine_shared).setOnClickListener(listener);

        // A background is what lets an outside touch dismiss the popup on older platforms.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
