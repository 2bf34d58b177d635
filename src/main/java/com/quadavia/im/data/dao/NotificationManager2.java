package com.quadavia.im.data.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quadavia.im.MyApplication;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.NewFriendMessage;
import com.quadavia.im.db.DatabaseHelper;
import com.quadavia.im.ui.base.AppContext;

import java.sql.SQLException;

/**
 * The new-friend notices: the latest NewFriendMessage per owner and other user, with its notice
 * state and relation status. Every value goes to the database as a query parameter; database
 * errors are printed and ignored.
 */
public class NotificationManager2 {
    private static NotificationManager2 instance;

    private NotificationManager2() {
    }

    public static synchronized NotificationManager2 getInstance() {
        if (instance == null) {
            instance = new NotificationManager2();
        }
        return instance;
    }

    private Dao<NewFriendMessage, Integer> dao() throws SQLException {
        return DatabaseHelper.getInstance(MyApplication.getInstance()).getDao(NewFriendMessage.class);
    }

    /**
     * Stores the message as the latest notice of its owner and user. An existing notice takes the
     * message's fields and keeps its state and status. A message without ownerId or userId is not
     * stored.
     */
    public void saveNewFriend(NewFriendMessage message) {
        if (message.getOwnerId() == null || message.getUserId() == null) {
            return;
        }
        try {
            Dao<NewFriendMessage, Integer> dao = dao();
            UpdateBuilder<NewFriendMessage, Integer> builder = dao.updateBuilder();
            builder.updateColumnValue("nickName", new SelectArg(message.getNickName()))
                    .updateColumnValue("fromUserId", new SelectArg(message.getFromUserId()))
                    .updateColumnValue("fromUserName", new SelectArg(message.getFromUserName()))
                    .updateColumnValue("toUserId", new SelectArg(message.getToUserId()))
                    .updateColumnValue("type", new SelectArg(message.getType()))
                    .updateColumnValue("content", new SelectArg(message.getContent()))
                    .updateColumnValue("packetId", new SelectArg(message.getPacketId()))
                    .updateColumnValue("timeSend", new SelectArg(message.getTimeSend()))
                    .updateColumnValue("mySend", new SelectArg(message.isMySend()));
            builder.where().eq("ownerId", new SelectArg(message.getOwnerId()))
                    .and().eq("userId", new SelectArg(message.getUserId()));
            if (builder.update() == 0) {
                dao.create(message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the notice state of the logged-in user's notice from userId.
     */
    public void updateNewFriendState(String userId, int state) {
        User self = AppContext.getSelf();
        if (self == null) {
            return;
        }
        update(self.getUserId(), userId, "state", state);
    }

    /**
     * Sets the relation status of the message's notice, and of the message.
     */
    public void markNewFriendStatus(NewFriendMessage message, int status) {
        message.setStatus(status);
        update(message.getOwnerId(), message.getUserId(), "status", status);
    }

    private void update(String ownerId, String userId, String column, Object value) {
        if (ownerId == null || userId == null) {
            return;
        }
        try {
            UpdateBuilder<NewFriendMessage, Integer> builder = dao().updateBuilder();
            builder.updateColumnValue(column, new SelectArg(value));
            builder.where().eq("ownerId", new SelectArg(ownerId)).and().eq("userId", new SelectArg(userId));
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
