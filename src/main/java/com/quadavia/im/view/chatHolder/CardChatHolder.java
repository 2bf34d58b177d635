package com.quadavia.im.view.chatHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.contact.UserRelative;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.helper.AvatarHelper;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.ui.meet.UserInfoActivity;

/**
 * Contact card row. objectId holds the card user's id and content holds the shown name.
 */
class CardChatHolder extends ChatHolder {

    ImageView cardHeadView;
    TextView nameView;
    TextView sexView;

    ImageView unreadIcon;

    @Override
    public boolean hasUnreadView() {
        return true;
    }

    @Override
    public void initContentViews(View view) {
        cardHeadView = (ImageView) view.findViewById(R.id.iv_card_head);
        nameView = (TextView) view.findViewById(R.id.person_name);
        sexView = (TextView) view.findViewById(R.id.person_sex);
        // This is the same id the base class uses for unreadView, so both fields reach the same
        // view.
        unreadIcon = (ImageView) view.findViewById(R.id.unread_img_view);
        warpView = view.findViewById(R.id.chat_warp_view);
    }

    @Override
    protected void onContentClick(View v) {
        markAsRead(message);
        unreadIcon.setVisibility(View.GONE);
        UserInfoActivity.start(context, message.getObjectId());
    }

    @Override
    public void bindContent(ChatMessage message) {
        // The avatar arrives later from the first relative entry, while the name is set at once.
        FriendManager.getInstance().fetchUserRelatives(message.getObjectId(), list -> {
            AvatarHelper.getInstance().displayAvatar(message.getObjectId(), ((UserRelative) list.get(0)).getAvatarUrl(), cardHeadView);
        });

        nameView.setText(String.valueOf(message.getContent()));
        //需要显示未读
        if (! isFromSelf)
            unreadIcon.setVisibility(message.isSendRead() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getLayoutRes(boolean isFromSelf) {
        return isFromSelf ? R.layout.chat_from_item_card : R.layout.chat_to_item_card;
    }
}
