package com.quadavia.im.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.quadavia.im.bean.UploadingFile;
import com.quadavia.im.bean.circle.CircleMessage;
import com.quadavia.im.bean.contact.Follow;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.MyPhoto;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.bean.message.MucRoomMember;
import com.quadavia.im.bean.message.NewFriendMessage;
import com.quadavia.im.db.DatabaseHelper;
import com.quadavia.im.db.dao.UserCache;
import com.quadavia.im.ui.base.AppContext;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Deletes the logged-in user's data from the device when the account is closed or the user logs
 * out: the user's contacts, messages, friend notices, circle posts, follows, photos and uploads,
 * the cached profiles and room members, and the contact version. Must run before the session is
 * ended, since it reads the user from AppContext. The dictionary stays.
 */
public class LocalDataCleaner {
    private static LocalDataCleaner instance;

    private final Context appContext;

    private LocalDataCleaner(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalDataCleaner getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new LocalDataCleaner(appContext);
        }
        return instance;
    }

    /**
     * Deletes the data in one transaction; nothing happens when no user is logged in. False when
     * the database refused it, in which case nothing was deleted.
     */
    public boolean clear() {
        User self = AppContext.getSelf();
        if (self == null || self.getUserId() == null) {
            return false;
        }
        final String ownerId = self.getUserId();
        final DatabaseHelper helper = DatabaseHelper.getInstance(appContext);
        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    delete(helper, Friend.class, "ownerId", ownerId);
                    delete(helper, ChatMessage.class, "ownerId", ownerId);
                    delete(helper, NewFriendMessage.class, "ownerId", ownerId);
                    delete(helper, CircleMessage.class, "ownerId", ownerId);
                    delete(helper, Follow.class, "ownerId", ownerId);
                    delete(helper, MyPhoto.class, "ownerId", ownerId);
                    delete(helper, UploadingFile.class, "userId", ownerId);
                    delete(helper, MucRoomMember.class, null, null);
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        ContactVersionManager.getInstance(appContext).clear(ownerId);
        UserCache.getInstance().clear();
        return true;
    }

    /**
     * Deletes the table's rows whose column holds the value, or all its rows for a null column.
     */
    private static <T> void delete(DatabaseHelper helper, Class<T> table, String column, String value) throws SQLException {
        Dao<T, ?> dao = helper.getDao(table);
        DeleteBuilder<T, ?> builder = dao.deleteBuilder();
        if (column != null) {
            builder.where().eq(column, new SelectArg(value));
        }
        builder.delete();
    }
}
