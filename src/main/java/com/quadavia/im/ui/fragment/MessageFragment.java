package com.quadavia.im.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.adapter.BaseListAdapter;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.broadcast.MessageBroadcast;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.EasyFragment;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.ui.message.GroupUnitActivity;
import com.quadavia.im.util.BadgeHelper;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ViewCache;
import com.quadavia.im.view.HeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 * <p>
 * The logged-in user's recent chats: FriendDao's rows holding a last message, pinned ones first,
 * then the latest. Each row shows the avatar, the shown name, the last message and its time. As in
 * GroupUnitActivity, the system notices ("10001"), rows with status 10 and the chat with oneself
 * are left out, and a row shows its unread count. The list is read again whenever the tab comes to
 * the front or the screen resumes, and when the conversations change (MessageBroadcast's
 * ACTION_MSG_UI_UPDATE and ACTION_MSG_LIST_UPDATE).
 * A tap on a row opens the chat with a person (ChatActivity), or for a room its unit
 * (GroupUnitActivity), the list of the groups or of the video-date rooms.
 */
public class MessageFragment extends EasyFragment {

    private RecentChatAdapter adapter;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRecentChats();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent_chats;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
        if (!createView) {
            return;
        }
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new RecentChatAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openChat(adapter.items.get(position)));
        IntentFilter filter = new IntentFilter(MessageBroadcast.ACTION_MSG_UI_UPDATE);
        filter.addAction(MessageBroadcast.ACTION_MSG_LIST_UPDATE);
        getActivity().registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    private void openChat(Friend friend) {
        Intent intent;
        if (friend.getRoomFlag() == 0) {
            intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("friend", friend);
        } else {
            // A room row opens its unit: the groups (roomFlag 1) or the video-date rooms (300).
            intent = new Intent(getActivity(), GroupUnitActivity.class);
            intent.putExtra("roomFlag", friend.getRoomFlag());
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            loadRecentChats();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadRecentChats();
        }
    }

    private void loadRecentChats() {
        // The views are made in onActivityCreated; a tab shown before then loads on resume.
        if (adapter == null) {
            return;
        }
        User self = AppContext.getSelf();
        List<Friend> chats = new ArrayList<>();
        if (self != null) {
            String selfId = self.getUserId();
            for (Friend friend : FriendDao.getInstance().getRecentFriends(selfId)) {
                if (!"10001".equals(friend.getUserId()) && friend.getStatus() != 10
                        && !friend.getUserId().equals(selfId)) {
                    chats.add(friend);
                }
            }
        }
        adapter.setItems(chats);
    }

    /**
     * The rows of row_nearly_message: avatar, name, last message, time and unread count. The row's
     * other views (tags, quick reply) stay hidden here.
     */
    private static class RecentChatAdapter extends BaseListAdapter<Friend> {

        RecentChatAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_nearly_message, parent, false);
            }
            HeadView avatarImg = ViewCache.findViewCached(convertView, R.id.avatar_imgS);
            TextView nickNameView = ViewCache.findViewCached(convertView, R.id.nick_name_tv);
            TextView contentTV = ViewCache.findViewCached(convertView, R.id.content_tv);
            TextView timeTV = ViewCache.findViewCached(convertView, R.id.time_tv);
            Friend friend = items.get(position);
            ImageLoader2.getInstance().displayAvatar(friend, avatarImg);
            nickNameView.setText(TextUtils.isEmpty(friend.getShowName()) ? friend.getUserId() : friend.getShowName());
            contentTV.setText(StringUtils2.filterContent(friend.getContent()));
            timeTV.setText(TimeUtil.formatTime(context, friend.getTimeSend()));
            BadgeHelper.showUnreadNum(ViewCache.findViewCached(convertView, R.id.num_tv), friend.getUnReadNum());
            return convertView;
        }
    }
}
