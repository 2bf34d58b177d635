package com.quadavia.im.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.bean.message.MucRoom;
import com.quadavia.im.db.DatabaseHelper;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.view.chatHolder.ChatHolderFactory;
import com.quadavia.im.xmpp.text.JidUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Friend rows: contacts and conversations of each owner (the logged-in user), one row per
 * owner and userId. Every value goes to the database as a query parameter.
 * <p>
 * Methods that take no owner act on the logged-in user's rows, except updateAvatar, which
 * changes the user's avatar in every owner's row. Database errors are printed and read as
 * "nothing found" / "nothing changed".
 */
public class FriendDao {
    private static final int STATUS_BLACKLIST = -1;
    private static final int STATUS_STRANGER = 0;
    private static final int STATUS_FRIEND = 2;

    private static FriendDao instance;

    private FriendDao() {
    }

    public static synchronized FriendDao getInstance() {
        if (instance == null) {
            instance = new FriendDao();
        }
        return instance;
    }

    private Dao<Friend, Integer> dao() throws SQLException {
        return DatabaseHelper.getInstance(MyApplication.getInstance()).getDao(Friend.class);
    }

    private static String currentOwnerId() {
        User self = AppContext.getSelf();
        return self == null ? null : self.getUserId();
    }

    /**
     * The owner's row for userId (a user id or a room jid), or null.
     */
    public Friend getFriend(String ownerId, String userId) {
        if (ownerId == null || userId == null) {
            return null;
        }
        try {
            return dao().queryBuilder().where()
                    .eq("ownerId", new SelectArg(ownerId))
                    .and().eq("userId", new SelectArg(userId))
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The owner's row whose userId is the id, or else the group row whose roomId is the id.
     */
    public Friend findFriend(String ownerId, String id) {
        Friend friend = getFriend(ownerId, id);
        return friend != null ? friend : getFriendByRoomId(ownerId, id);
    }

    /**
     * The owner's group row of the room with this server id, or null.
     */
    public Friend getFriendByRoomId(String ownerId, String roomId) {
        if (ownerId == null || roomId == null) {
            return null;
        }
        try {
            return dao().queryBuilder().where()
                    .eq("ownerId", new SelectArg(ownerId))
                    .and().eq("roomId", new SelectArg(roomId))
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getFriendByRoomId.
     */
    public Friend getRoomFriend(String ownerId, String roomId) {
        return getFriendByRoomId(ownerId, roomId);
    }

    /**
     * The owner's conversations: the rows holding a last message, pinned ones first (latest pin
     * first), then the latest message first.
     */
    public List<Friend> getRecentFriends(String ownerId) {
        try {
            return dao().queryBuilder()
                    .orderBy("topTime", false)
                    .orderBy("timeSend", false)
                    .where().eq("ownerId", new SelectArg(ownerId))
                    .and().isNotNull("content")
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Same as getRecentFriends.
     */
    public List<Friend> queryRecentFriends(String ownerId) {
        return getRecentFriends(ownerId);
    }

    /**
     * The owner's friends: the rows with status 2.
     */
    public List<Friend> getFriends(String ownerId) {
        try {
            return dao().queryBuilder().where()
                    .eq("ownerId", new SelectArg(ownerId))
                    .and().eq("status", new SelectArg(STATUS_FRIEND))
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The owner's group rows (roomFlag not 0) of rooms still open to the owner (groupStatus 0).
     */
    public List<Friend> getRooms(String ownerId) {
        try {
            return dao().queryBuilder().where()
                    .eq("ownerId", new SelectArg(ownerId))
                    .and().ne("roomFlag", new SelectArg(0))
                    .and().eq("groupStatus", new SelectArg(0))
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The owner's blacklisted rows (status -1).
     */
    public List<Friend> getBlacklist(String ownerId) {
        try {
            return dao().queryBuilder().where()
                    .eq("ownerId", new SelectArg(ownerId))
                    .and().eq("status", new SelectArg(STATUS_BLACKLIST))
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Stores the friend, in place of an existing row of the same owner and userId. False when
     * ownerId or userId is missing or the database refuses it.
     */
    public boolean createFriend(final Friend friend) {
        if (friend == null || friend.getOwnerId() == null || friend.getUserId() == null) {
            return false;
        }
        try {
            final Dao<Friend, Integer> dao = dao();
            TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    DeleteBuilder<Friend, Integer> builder = dao.deleteBuilder();
                    whereRow(builder.where(), friend.getOwnerId(), friend.getUserId());
                    builder.delete();
                    dao.create(friend);
                    return null;
                }
            });
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds a stranger row (status 0) with this nickname unless the owner already has a row for
     * the user.
     */
    public void createStranger(String ownerId, String userId, String nickName) {
        if (getFriend(ownerId, userId) != null) {
            return;
        }
        Friend friend = newFriend(ownerId, userId);
        friend.setNickName(nickName);
        friend.setStatus(STATUS_STRANGER);
        createFriend(friend);
    }

    /**
     * Adds the user's row as a friend (status 2, so it can be chatted with) unless the owner
     * already has one: a service account, or a user added directly.
     */
    public void addPublicFriend(String ownerId, User user) {
        if (getFriend(ownerId, user.getUserId()) != null) {
            return;
        }
        Friend friend = fromUser(ownerId, user);
        friend.setStatus(STATUS_FRIEND);
        createFriend(friend);
    }

    /**
     * Keeps a room the owner is in as a group row (roomFlag 1, userId = the room jid) unless the
     * owner already has a row for it.
     */
    public void saveRoom(String ownerId, MucRoom room) {
        if (getFriend(ownerId, room.getJid()) != null) {
            return;
        }
        Friend friend = newFriend(ownerId, room.getJid());
        friend.setNickName(room.getName());
        friend.setRoomFlag(1);
        friend.setRoomId(room.getId());
        friend.setStatus(STATUS_FRIEND);
        createFriend(friend);
    }

    /**
     * Puts the user on the owner's blacklist (status -1), adding a row when there is none.
     */
    public void addBlacklistUser(String ownerId, User user) {
        if (getFriend(ownerId, user.getUserId()) != null) {
            updateStatus(ownerId, user.getUserId(), STATUS_BLACKLIST);
            return;
        }
        Friend friend = fromUser(ownerId, user);
        friend.setStatus(STATUS_BLACKLIST);
        createFriend(friend);
    }

    private static Friend newFriend(String ownerId, String userId) {
        Friend friend = new Friend();
        friend.setOwnerId(ownerId);
        friend.setUserId(userId);
        friend.setTimeCreate(System.currentTimeMillis() / 1000);
        return friend;
    }

    private static Friend fromUser(String ownerId, User user) {
        Friend friend = newFriend(ownerId, user.getUserId());
        friend.setNickName(user.getNickName());
        friend.setAvatarUrl(user.getAvatarUrl());
        friend.setIdcardAudit(user.isIdcardAudit());
        return friend;
    }

    /**
     * Makes the owner and user friends (status 2).
     */
    public void accept(String ownerId, String userId) {
        updateStatus(ownerId, userId, STATUS_FRIEND);
    }

    public void updateStatus(String ownerId, String userId, int status) {
        update(ownerId, userId, "status", status);
    }

    /**
     * Same as updateStatus.
     */
    public void updateFriendStatus(String ownerId, String userId, int status) {
        updateStatus(ownerId, userId, status);
    }

    /**
     * Sets the row's roomFlag (0 single chat, 1 group, 300 video-date room).
     */
    public void updateFlag(String ownerId, String userId, int roomFlag) {
        update(ownerId, userId, "roomFlag", roomFlag);
    }

    public void updateNickName(String ownerId, String userId, String nickName) {
        update(ownerId, userId, "nickName", nickName);
    }

    public void updateRemarkName(String ownerId, String userId, String remarkName) {
        update(ownerId, userId, "remarkName", remarkName);
    }

    public void updateRoomPoster(String ownerId, String userId, String roomPoster) {
        update(ownerId, userId, "roomPoster", roomPoster);
    }

    /**
     * Sets the last message text only.
     */
    public void updateContent(String ownerId, String userId, String content) {
        update(ownerId, userId, "content", content);
    }

    /**
     * Sets the last message of an existing row: text, message type and time.
     */
    public void updateLastMessage(String ownerId, String userId, String content, int type, long timeSend) {
        try {
            UpdateBuilder<Friend, Integer> builder = dao().updateBuilder();
            builder.updateColumnValue("content", new SelectArg(content))
                    .updateColumnValue("type", new SelectArg(type))
                    .updateColumnValue("timeSend", new SelectArg(timeSend));
            whereRow(builder.where(), ownerId, userId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the message as the conversation's last message, adding a row for the conversation
     * when there is none (as for the system notices of "10001").
     */
    public void saveLastMessage(String ownerId, String userId, ChatMessage message) {
        if (getFriend(ownerId, userId) == null) {
            Friend friend = newFriend(ownerId, userId);
            friend.setContent(lastContent(userId, message));
            friend.setType(message.getType());
            friend.setTimeSend(message.getTimeSend());
            createFriend(friend);
        } else {
            updateLastMessage(ownerId, userId, lastContent(userId, message), message.getType(), message.getTimeSend());
        }
    }

    /**
     * What the conversation's row shows of its last message: a text as it is, a notice's text,
     * and a tag of its kind for a picture, voice, video, card or chat history.
     */
    public static String lastContent(String userId, ChatMessage message) {
        switch (ChatHolderFactory.getHolderType(message, userId)) {
            case IMAGE:
                return MyApplication.getInstance().getString(R.string.msg_image);
            case VOICE:
                return MyApplication.getInstance().getString(R.string.msg_voice);
            case VIDEO:
                return MyApplication.getInstance().getString(R.string.msg_video);
            case CARD:
                return MyApplication.getInstance().getString(R.string.msg_card);
            case HISTORY:
                return MyApplication.getInstance().getString(R.string.msg_chat_history);
            case NOTICE:
                return JidUtils.getContentFromJson(message.getContent());
            default:
                return message.getContent();
        }
    }

    /**
     * Clears the conversation's unread count and mention mark.
     */
    public void markUserMessageRead(String ownerId, String userId) {
        try {
            UpdateBuilder<Friend, Integer> builder = dao().updateBuilder();
            builder.updateColumnValue("unReadNum", new SelectArg(0))
                    .updateColumnValue("isAtMe", new SelectArg(0));
            whereRow(builder.where(), ownerId, userId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one to the conversation's unread count.
     */
    void addUnreadMessage(String ownerId, String userId) {
        try {
            UpdateBuilder<Friend, Integer> builder = dao().updateBuilder();
            builder.updateColumnExpression("unReadNum", builder.escapeColumnName("unReadNum") + " + 1");
            whereRow(builder.where(), ownerId, userId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the conversation off the message list: no last message, nothing unread. The contact
     * itself stays.
     */
    public void resetFriendMessage(String ownerId, String userId) {
        try {
            UpdateBuilder<Friend, Integer> builder = dao().updateBuilder();
            builder.updateColumnValue("content", new SelectArg((Object) null))
                    .updateColumnValue("type", new SelectArg(0))
                    .updateColumnValue("unReadNum", new SelectArg(0))
                    .updateColumnValue("isAtMe", new SelectArg(0));
            whereRow(builder.where(), ownerId, userId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pins the logged-in user's conversation with userId at the given time.
     */
    public void updateTopTime(String userId, long topTime) {
        update(currentOwnerId(), userId, "topTime", topTime);
    }

    /**
     * Unpins the logged-in user's conversation with userId.
     */
    public void resetTopTime(String userId) {
        update(currentOwnerId(), userId, "topTime", 0L);
    }

    /**
     * Sets how many days messages with userId live, on the logged-in user's row.
     */
    public void updateChatRecordTimeOut(String userId, double chatRecordTimeOut) {
        update(currentOwnerId(), userId, "chatRecordTimeOut", chatRecordTimeOut);
    }

    /**
     * Sets the user's avatar in every owner's row of that user.
     */
    public void updateAvatar(String userId, String avatarUrl) {
        try {
            UpdateBuilder<Friend, Integer> builder = dao().updateBuilder();
            builder.updateColumnValue("avatarUrl", new SelectArg(avatarUrl));
            builder.where().eq("userId", new SelectArg(userId));
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteFriend(String ownerId, String userId) {
        try {
            DeleteBuilder<Friend, Integer> builder = dao().deleteBuilder();
            whereRow(builder.where(), ownerId, userId);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as deleteFriend.
     */
    public void deleteFriendRecord(String ownerId, String userId) {
        deleteFriend(ownerId, userId);
    }

    private void update(String ownerId, String userId, String column, Object value) {
        if (ownerId == null || userId == null) {
            return;
        }
        try {
            UpdateBuilder<Friend, Integer> builder = dao().updateBuilder();
            builder.updateColumnValue(column, new SelectArg(value));
            whereRow(builder.where(), ownerId, userId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static void whereRow(Where<Friend, Integer> where, String ownerId, String userId) throws SQLException {
        where.eq("ownerId", new SelectArg(ownerId)).and().eq("userId", new SelectArg(userId));
    }
}
