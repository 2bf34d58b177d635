package com.quadavia.im.view.chatHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.quadavia.im.adapter.BaseListAdapter;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.bean.message.MucRoomMember;
import com.quadavia.im.db.dao.RoomMemberDao;
import com.quadavia.im.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The rows of one conversation, oldest first, each drawn by the holder ChatHolderFactory picks for
 * the message. The owner's own messages (mySend, or sent from the owner's id) are "from" rows on
 * the right, the others "to" rows on the left. A row shows its time above it when it is the first
 * or comes more than five minutes after the row before. An own file message still uploading shows
 * its progress in percent.
 * <p>
 * The sender of a row is the owner (User) for an own message, the friend in a single chat, and in
 * a group the stored room member, or else a member made from the message's sender id and name.
 */
public class ChatAdapter extends BaseListAdapter<ChatMessage> {

    /** Seconds between two rows above which the later one shows its time. */
    private static final long TIME_GAP = 5 * 60;

    private final User self;
    private final String conversationId;
    /** The friend of a single chat, or the room's row of a group chat (null when not stored). */
    private final Friend friend;
    private final boolean isGroup;
    private final ChatHolderListener listener;
    private final Map<String, MucRoomMember> memberMap = new HashMap<>();

    public ChatAdapter(Context context, User self, String conversationId, Friend friend, boolean isGroup,
                       ChatHolderListener listener) {
        super(context);
        this.self = self;
        this.conversationId = conversationId;
        this.friend = friend;
        this.isGroup = isGroup;
        this.listener = listener;
    }

    /**
     * Adds the message as the bottom row, unless a row already holds its packet id (false then).
     */
    public boolean addMessage(ChatMessage message) {
        if (findMessage(message.getPacketId()) != null) {
            return false;
        }
        addItem(message);
        return true;
    }

    /**
     * The row's message with this packet id, or null.
     */
    public ChatMessage findMessage(String packetId) {
        if (packetId == null) {
            return null;
        }
        for (ChatMessage message : items) {
            if (packetId.equals(message.getPacketId())) {
                return message;
            }
        }
        return null;
    }

    private boolean isFromSelf(ChatMessage message) {
        return message.isMySend() || self.getUserId().equals(message.getFromUserId());
    }

    @Override
    public int getViewTypeCount() {
        return ChatHolderFactory.ChatHolderType.values().length * 2;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = items.get(position);
        int type = ChatHolderFactory.getHolderType(message, conversationId).ordinal();
        return type * 2 + (isFromSelf(message) ? 1 : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = items.get(position);
        boolean fromSelf = isFromSelf(message);
        ChatHolder holder;
        if (convertView == null) {
            holder = ChatHolderFactory.createHolder(ChatHolderFactory.getHolderType(message, conversationId));
            holder.context = context;
            // isGroup is read while the views are found, so it is set before bindViews.
            holder.isGroup = isGroup;
            holder.friendId = self.getUserId();
            holder.conversationId = conversationId;
            holder.fromUserName = self.getNickName();
            holder.memberMap = memberMap;
            holder.setListener(listener);
            convertView = inflater.inflate(holder.bindDirection(fromSelf), parent, false);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }
        holder.itemPosition = position;
        holder.setTimeText(getTimeText(position));
        holder.bindSender(message, getSender(message, fromSelf), conversationId);
        // An own file still going up shows how far it is.
        if (fromSelf && message.getMessageState() == 0 && !TextUtils.isEmpty(message.getFilePath()) && !message.isUpload()) {
            holder.readStatusView.setText(message.getUploadSchedule() + "%");
            holder.readStatusView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private String getTimeText(int position) {
        long time = items.get(position).getTimeSend();
        if (position > 0 && time - items.get(position - 1).getTimeSend() <= TIME_GAP) {
            return null;
        }
        return TimeUtil.formatTime(context, time);
    }

    private Object getSender(ChatMessage message, boolean fromSelf) {
        if (fromSelf) {
            return self;
        }
        if (!isGroup) {
            return friend;
        }
        String userId = message.getFromUserId();
        MucRoomMember member = memberMap.get(userId);
        if (member == null) {
            if (friend != null) {
                member = RoomMemberDao.getInstance().getRoomMember(friend.getRoomId(), userId);
            }
            if (member == null) {
                member = new MucRoomMember();
                member.setUserId(userId);
                member.setNickName(message.getFromUserName());
                member.setRole(3);
            }
            memberMap.put(userId, member);
        }
        return member;
    }
}
