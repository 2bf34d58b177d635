/*
 * Turns the text typed in the reply dialog into a type 1 chat message, stores it through
 * ChatMessageManager, sends it over the login manager's chat or room channel, and updates the
 * matching row's preview. Checks run in order: non-empty text, live connection, then a mute check
 * against the room talk time. Room flags 1 and 300 are treated as room chats and every other flag
 * as a one-to-one chat.
 */
package com.quadavia.im.ui.message;

import android.text.TextUtils;

import com.quadavia.im.AppHelper;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.bean.message.MucRoomMember;
import com.quadavia.im.db.I18n;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.RoomMemberDao;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.MessageDialog;

import java.util.UUID;

class ReplySendCallback implements MessageDialog.DialogCallback {

  final ReplyClickListener clickListener;

  ReplySendCallback(ReplyClickListener clickListener) {
    super();
    this.clickListener = clickListener;
  }

  @Override
  public void send(String content) {
    if (TextUtils.isEmpty(content)) {
      ToastUtils.show(clickListener.adapter.a, R.string.tip_replay_empty);
      return;
    }
    if (!clickListener.adapter.getActivity().loginManager.isConnected()) {
      AppHelper.checkConnection();
      ToastUtils.show(clickListener.adapter.a, R.string.tip_xmpp_offline);
      return;
    }
    // Muting applies to a member with role 3, or when no member record exists; roomTalkTime is
    // compared in seconds, so a talk time 100 s ahead of now blocks the send and one in the past
    // allows it.
    MucRoomMember member = RoomMemberDao.getInstance()
            .getRoomMember(clickListener.friend.getRoomId(), clickListener.adapter.getActivity().currentUserId);
    if (member != null) {
      if (member.getRole() == 3) {
        if (clickListener.friend.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
          ToastUtils.show(clickListener.adapter.a, I18n.getString("HAS_BEEN_BANNED"));
          return;
        }
      }
    } else if (clickListener.friend.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
      ToastUtils.show(clickListener.adapter.a, I18n.getString("HAS_BEEN_BANNED"));
      return;
    }
    ChatMessage chatMessage = new ChatMessage();
    chatMessage.setType(1);
    chatMessage.setFromUserId(clickListener.adapter.getActivity().currentUserId);
    chatMessage.setFromUserName(clickListener.adapter.getActivity().loginManager.getUser()
            .getNickName());
    chatMessage.setContent(content);
    // The read-and-delete setting is looked up per conversation and user pair, defaulting to 0
    // when never set.
    int readFire = PreferenceUtil.getInt(clickListener.adapter.a,
            "message_read_fire" + clickListener.friend.getUserId() + clickListener.adapter.getActivity().currentUserId, 0);
    chatMessage.setIsReadDel(readFire);
    // 设置发送方的ID-D
    if (1 != clickListener.friend.getRoomFlag()) {
      // The sender resource ID is set for every flag except 1, so flag-300 rooms and one-to-one
      // chats get it.
      if (PreferenceUtil.getBoolean(MyApplication.getInstance(), "RESOURCE_TYPE", true)) {
        chatMessage.setFromId("android");
      } else {
        chatMessage.setFromId("youjob");
      }
    }
    if (1 != clickListener.friend.getRoomFlag() &&
            300 != clickListener.friend.getRoomFlag()) {// 单聊
      // For device entries the message is addressed to the user's own ID with toId holding the
      // entry's ID, and no delete time is set.
      if (clickListener.friend.getIsDevice() == 1) {// 手建单位发消息
        // 收件人设置为自己，toId 设置为手建单位ID
        chatMessage.setToUserId(clickListener.adapter.getActivity().currentUserId);
        chatMessage.setToId(clickListener.friend.getUserId());
      } else {
        chatMessage.setToUserId(clickListener.friend.getUserId());
        if (clickListener.friend.getChatRecordTimeOut() == -1 ||
                clickListener.friend.getChatRecordTimeOut() == 0) {// 永久保存
          chatMessage.setDeleteTime(-1);
        } else {
          // The timeout is in days: 7 gives now plus 604800 s, while -1 or 0 sets -1 for no
          // expiry.
          chatMessage.setDeleteTime(TimeUtil.currentTimeSeconds() +
                  (long) (clickListener.friend.getChatRecordTimeOut() * 24 * 60 * 60));
        }
      }
    } else {// 群聊
      chatMessage.setToUserId(clickListener.friend.getUserId());
      if (clickListener.friend.getChatRecordTimeOut() == -1 ||
              clickListener.friend.getChatRecordTimeOut() == 0) {// 永久保存
        chatMessage.setDeleteTime(-1);
      } else {
        chatMessage.setDeleteTime(TimeUtil.currentTimeSeconds() +
                (long) (clickListener.friend.getChatRecordTimeOut() * 24 * 60 * 60));
      }
    }
    boolean isEncrypt = PreferenceUtil.getBoolean(clickListener.adapter.a,
            "isEncrypt" + clickListener.adapter.getActivity().currentUserId, true);
    if (isEncrypt) {
      chatMessage.setIsEncrypt(1); // 对消息进行加密
    } else {
      chatMessage.setIsEncrypt(0);
    }
    chatMessage.setReSendCount(ChatMessageManager.getReSendCount(chatMessage.getType()));
    // Packet ID is a random UUID with the dashes removed, 32 hex characters.
    chatMessage.setPacketId(UUID.randomUUID()
            .toString()
            .replaceAll("-", ""));

    // The message is saved locally before sending, keyed by sender and recipient IDs.
    chatMessage.setTimeSend(TimeUtil.currentTimeSeconds());
    ChatMessageManager.getInstance()
            .saveNewMessage(chatMessage.getFromUserId(), chatMessage.getToUserId(),
                    chatMessage);

    // 更新消息UI
    for (Friend item : clickListener.adapter.items) {
      // Sending happens only inside this loop, so it needs a row in adapter.items with the
      // friend's user ID; the first match gets the new preview, prefixed with the sender name for
      // rooms.
      if (item.getUserId()
              .equals(clickListener.friend.getUserId())) {
        if (1 != clickListener.friend.getRoomFlag() &&
                300 !=
                        clickListener.friend.getRoomFlag()) {
          clickListener.adapter.getActivity()
                  .loginManager
                  .sendChatMessage(chatMessage.getToUserId(),
                          chatMessage);
          item.setContent(chatMessage.getContent());
        } else {
          clickListener.adapter.getActivity()
                  .loginManager
                  .sendMucChatMessage(chatMessage.getToUserId(),
                          chatMessage);
          item.setContent(
                  chatMessage.getFromUserName() + ": " + chatMessage.getContent());
        }

        // markRead zeroes the unread count, and notifyDataSetChanged shows the new preview without
        // rebuilding items.
        clickListener.adapter.getActivity().markRead(clickListener.friend);// 更新消息列表
        clickListener.adapter.notifyDataSetChanged();
        break;
      }
    }
  }

  @Override
  public void cancel() {
  }
}
