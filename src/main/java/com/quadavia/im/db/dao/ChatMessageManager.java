package com.quadavia.im.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quadavia.im.MyApplication;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stored chat messages. A conversation is an owner (the logged-in user) and a conversation
 * id (the friend's user id or the room jid); saving a message also makes it the last message of
 * the conversation's Friend row. Every value goes to the database as a query parameter, and
 * database errors are printed and read as "nothing found" / "nothing changed".
 */
public class ChatMessageManager {
    /**
     * How often a text-like message is sent again before it counts as failed.
     */
    private static final int RESEND_COUNT = 5;

    private static ChatMessageManager instance;

    private ChatMessageManager() {
    }

    public static synchronized ChatMessageManager getInstance() {
        if (instance == null) {
            instance = new ChatMessageManager();
        }
        return instance;
    }

    private Dao<ChatMessage, Integer> dao() throws SQLException {
        return DatabaseHelper.getInstance(MyApplication.getInstance()).getDao(ChatMessage.class);
    }

    /**
     * The resend count of a message type: 5, or 0 for images, voice, video and files, whose
     * upload reports its own failure.
     */
    public static int getResendCount(int type) {
        switch (type) {
            case ChatMessage.TYPE_IMAGE:
            case ChatMessage.TYPE_VOICE:
            case ChatMessage.TYPE_VIDEO:
            case ChatMessage.TYPE_FILE:
                return 0;
            default:
                return RESEND_COUNT;
        }
    }

    /**
     * Same as getResendCount.
     */
    public static int getReSendCount(int type) {
        return getResendCount(type);
    }

    /**
     * Stores the message in the conversation and makes it the conversation's last message. A
     * message whose packet id the conversation already holds is not stored again. False when
     * nothing was stored.
     */
    public boolean saveMessage(String ownerId, String conversationId, ChatMessage message) {
        if (ownerId == null || conversationId == null || message == null) {
            return false;
        }
        if (message.getPacketId() != null && findMessage(ownerId, conversationId, message.getPacketId()) != null) {
            return false;
        }
        message.setOwnerId(ownerId);
        message.setConversationId(conversationId);
        try {
            dao().create(message);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        FriendDao.getInstance().updateLastMessage(ownerId, conversationId, FriendDao.lastContent(conversationId, message),
                message.getType(), message.getTimeSend());
        return true;
    }

    /**
     * saveMessage for a message just sent or received; a received one also counts as unread in
     * the conversation.
     */
    public boolean saveNewMessage(String ownerId, String conversationId, ChatMessage message) {
        boolean saved = saveMessage(ownerId, conversationId, message);
        if (saved && !message.isMySend()) {
            FriendDao.getInstance().addUnreadMessage(ownerId, conversationId);
        }
        return saved;
    }

    /**
     * Stores a message the owner is sending: marked as the owner's own and as still sending
     * (state 0).
     */
    public boolean sendMessage(String ownerId, String conversationId, ChatMessage message) {
        message.setMySend(true);
        message.setMessageState(0);
        return saveMessage(ownerId, conversationId, message);
    }

    /**
     * The conversation's message with this packet id, or null.
     */
    public ChatMessage findMessage(String ownerId, String conversationId, String packetId) {
        try {
            Where<ChatMessage, Integer> where = dao().queryBuilder().where();
            whereConversation(where, ownerId, conversationId).and().eq("packetId", new SelectArg(packetId));
            return where.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The latest count messages of the conversation sent at or before the time (epoch seconds),
     * oldest first.
     */
    public List<ChatMessage> getMessagesBefore(String ownerId, String conversationId, long time, int count) {
        try {
            Where<ChatMessage, Integer> where = dao().queryBuilder()
                    .orderBy("timeSend", false)
                    .orderBy("_id", false)
                    .limit((long) count)
                    .where();
            whereConversation(where, ownerId, conversationId).and().le("timeSend", new SelectArg(time));
            List<ChatMessage> messages = where.query();
            Collections.reverse(messages);
            return messages;
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Same as getMessagesBefore.
     */
    public List<ChatMessage> queryMessages(String ownerId, String conversationId, long time, int count) {
        return getMessagesBefore(ownerId, conversationId, time, count);
    }

    /**
     * The text messages of the friend's conversation containing the key, latest first, each as a
     * copy of the friend whose content and timeSend are the message's.
     */
    public List<Friend> searchFriendMessages(Friend friend, String key) {
        List<Friend> result = new ArrayList<>();
        if (key == null || key.isEmpty()) {
            return result;
        }
        List<ChatMessage> messages;
        try {
            Where<ChatMessage, Integer> where = dao().queryBuilder().orderBy("timeSend", false).where();
            whereConversation(where, friend.getOwnerId(), friend.getUserId())
                    .and().eq("type", new SelectArg(ChatMessage.TYPE_TEXT))
                    .and().like("content", new SelectArg("%" + key + "%"));
            messages = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return result;
        }
        for (ChatMessage message : messages) {
            // LIKE treats % and _ in the key as wildcards and ignores ASCII case; keep exact matches.
            if (message.getContent() == null || !message.getContent().contains(key)) {
                continue;
            }
            Friend match = FriendDao.getInstance().getFriend(friend.getOwnerId(), friend.getUserId());
            if (match == null) {
                break;
            }
            match.setContent(message.getContent());
            match.setTimeSend(message.getTimeSend());
            result.add(match);
        }
        return result;
    }

    /**
     * Deletes every message of the conversation.
     */
    public void deleteMessages(String ownerId, String conversationId) {
        try {
            DeleteBuilder<ChatMessage, Integer> builder = dao().deleteBuilder();
            whereConversation(builder.where(), ownerId, conversationId);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as deleteMessages.
     */
    public void deleteMessageTable(String ownerId, String conversationId) {
        deleteMessages(ownerId, conversationId);
    }

    /**
     * Records the end of a file upload: whether it succeeded and, when known, the file's address,
     * which becomes the message content.
     */
    public void updateUploadStatus(String ownerId, String conversationId, int messageId, boolean uploaded, String url) {
        try {
            UpdateBuilder<ChatMessage, Integer> builder = dao().updateBuilder();
            builder.updateColumnValue("upload", new SelectArg(uploaded));
            if (url != null && !url.isEmpty()) {
                builder.updateColumnValue("content", new SelectArg(url));
            }
            whereMessage(builder.where(), ownerId, conversationId, messageId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the upload progress in percent.
     */
    public void updateUploadProgress(String ownerId, String conversationId, int messageId, int progress) {
        update(ownerId, conversationId, messageId, "uploadSchedule", progress);
    }

    /**
     * Records the end of a file download and the local path of the file.
     */
    public void updateMessageDownloadState(String ownerId, String conversationId, int messageId, boolean downloaded, String filePath) {
        try {
            UpdateBuilder<ChatMessage, Integer> builder = dao().updateBuilder();
            builder.updateColumnValue("download", new SelectArg(downloaded))
                    .updateColumnValue("filePath", new SelectArg(filePath));
            whereMessage(builder.where(), ownerId, conversationId, messageId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the sender name shown for the message with this packet id.
     */
    public void updateMessageFromUserName(String ownerId, String conversationId, String packetId, String fromUserName) {
        updateByPacketId(ownerId, conversationId, packetId, "fromUserName", fromUserName);
    }

    /**
     * Sets whether the message with this packet id has been read.
     */
    public void updateMessageRead(String ownerId, String conversationId, String packetId, boolean read) {
        updateByPacketId(ownerId, conversationId, packetId, "sendRead", read);
    }

    /**
     * Sets the state (0 sending, 1 sent, 2 failed) of the message with this packet id.
     */
    public void updateMessageState(String ownerId, String conversationId, String packetId, int state) {
        updateByPacketId(ownerId, conversationId, packetId, "messageState", state);
    }

    /**
     * Counts one more reader of the group message with this packet id.
     */
    public void addReadPerson(String ownerId, String conversationId, String packetId) {
        try {
            UpdateBuilder<ChatMessage, Integer> builder = dao().updateBuilder();
            builder.updateColumnExpression("readPersons", builder.escapeColumnName("readPersons") + " + 1");
            whereConversation(builder.where(), ownerId, conversationId).and().eq("packetId", new SelectArg(packetId));
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void update(String ownerId, String conversationId, int messageId, String column, Object value) {
        try {
            UpdateBuilder<ChatMessage, Integer> builder = dao().updateBuilder();
            builder.updateColumnValue(column, new SelectArg(value));
            whereMessage(builder.where(), ownerId, conversationId, messageId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void updateByPacketId(String ownerId, String conversationId, String packetId, String column, Object value) {
        try {
            UpdateBuilder<ChatMessage, Integer> builder = dao().updateBuilder();
            builder.updateColumnValue(column, new SelectArg(value));
            whereConversation(builder.where(), ownerId, conversationId).and().eq("packetId", new SelectArg(packetId));
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static Where<ChatMessage, Integer> whereConversation(Where<ChatMessage, Integer> where, String ownerId,
                                                                 String conversationId) throws SQLException {
        return where.eq("ownerId", new SelectArg(ownerId)).and().eq("conversationId", new SelectArg(conversationId));
    }

    private static void whereMessage(Where<ChatMessage, Integer> where, String ownerId, String conversationId,
                                     int messageId) throws SQLException {
        whereConversation(where, ownerId, conversationId).and().eq("_id", new SelectArg(messageId));
    }
}
