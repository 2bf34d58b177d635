package com.quadavia.im.ui.message;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;

/**
 * The sheet at the bottom of the share screen that asks whether to send the shared content to
 * the friend: "send" (R.id.btn_send) and "cancel" (R.id.btn_cancle) go to the listener given here,
 * which dismisses the popup. A touch outside dismisses it too.
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Activity context, View.OnClickListener listener, Friend friend) {
        super(LayoutInflater.from(context).inflate(R.layout.popu_share_friend, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View contentView = getContentView();
        TextView nameView = (TextView) contentView.findViewById(R.id.tv_share_to);
        String name = TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName();
        nameView.setText(context.getString(R.string.share_send_to, name == null ? friend.getUserId() : name));
        contentView.findViewById(R.id.btn_send).setOnClickListener(listener);
        contentView.findViewById(R.id.btn_cancle).setOnClickListener(listener);

        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
