/*
 * Loads the logged-in user's friends from the local database into a list shown by an inner
 * adapter. A tap builds a link message carrying the shared JSON, stores it locally and sends it
 * through the session. It then broadcasts a finish action and closes. The friends list is filled
 * once in onCreate, and the adapter and the click handler both index into it by position. Without
 * shared content or a logged-in user, the screen closes at once.
 */
package com.quadavia.im.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.MessageAvatar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sharing another app's content (extra "extra_share_content") to any friend, not only a recent
 * chat: all friends are listed, and a tap sends the content to that friend as a link message
 * (type 87, the content's JSON as objectId), as the recent-chat screen does. Then both screens
 * close.
 */
public class ShareNewFriend extends BaseActivity {

    private String shareContent;
    /**
     * Filled once in onCreate; the adapter rows and the item click read it by the same positions.
     */
    private List<Friend> friends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_new_friend);
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.share_choose_friend);

        shareContent = getIntent().getStringExtra("extra_share_content");
        // The user is needed here for the owner id of the friend query, and in shareToFriend for
        // the sender fields.
        if (TextUtils.isEmpty(shareContent) || userSession.getUser() == null) {
            finish();
            return;
        }
        List<Friend> all = FriendDao.getInstance().getFriends(userSession.getUser().getUserId());
        // A null result from the dao leaves the list empty, so the empty view is shown instead of
        // rows.
        if (all != null) {
            friends.addAll(all);
        }
        ListView listView = (ListView) findViewById(R.id.lv_friends);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setAdapter(new FriendAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> shareToFriend(friends.get(position)));
    }

    private void shareToFriend(Friend friend) {
        String selfId = userSession.getUser().getUserId();
        ChatMessage message = new ChatMessage();
        // The visible content is only the generic link text, while objectId carries the whole
        // shared JSON for the receiver to read.
        message.setType(87);
        message.setFromUserId(selfId);
        message.setFromUserName(userSession.getUser().getNickName());
        message.setToUserId(friend.getUserId());
        message.setContent(getString(R.string.msg_link));
        message.setObjectId(shareContent);
        // A random UUID with its dashes removed, 32 hex characters, identifies the packet.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.now());
        // The message is first stored locally in the conversation with this friend, then handed to
        // the session to be sent.
        ChatMessageManager.getInstance().sendMessage(selfId, friend.getUserId(), message);
        userSession.sendChatMessage(friend.getUserId(), message);
        ToastUtils.show(this, R.string.share_sent);
        // Closes the recent-chat screen under this one too.
        sendBroadcast(new Intent("com.quadavia.im.action.finish_activity"));
        // This screen closes after one share, so each tap sends to exactly one friend.
        finish();
    }

    private class FriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows the list passes back are reused; only a null convertView inflates a new row.
            if (convertView == null) {
                convertView = View.inflate(ShareNewFriend.this, R.layout.item_recently_contacts, null);
            }
            // The remark name is preferred, and an empty one falls back to the nickname.
            Friend friend = friends.get(position);
            ((MessageAvatar) convertView.findViewById(R.id.iv_recently_contacts_head)).setFriend(friend);
            ((TextView) convertView.findViewById(R.id.tv_recently_contacts_name))
                    .setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
            return convertView;
        }
    }
}
