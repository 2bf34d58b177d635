/*
 * Keeps each owner's stored circle posts for one user in the CircleMessage table, reached through
 * an ORMLite DAO. saveUserMessages first removes the owner and user's rows, then inserts the given
 * list, all inside one transaction. deleteUserMessages runs the same removal on its own. Both
 * paths share one delete helper that filters on ownerId and userId as query parameters.
 */
package com.quadavia.im.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.quadavia.im.MyApplication;
import com.quadavia.im.bean.circle.CircleMessage;
import com.quadavia.im.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The circle posts of each owner's friends (CircleMessage rows). Database errors are printed and
 * ignored.
 */
public class CircleMessageDao {
    private static CircleMessageDao instance;

    private CircleMessageDao() {
    }

    public static synchronized CircleMessageDao getInstance() {
        if (instance == null) {
            instance = new CircleMessageDao();
        }
        return instance;
    }

    /**
     * Fetches the DAO from DatabaseHelper.getInstance on every call instead of caching it, so it
     * follows the helper when a new Application replaces it.
     */
    private Dao<CircleMessage, Integer> dao() throws SQLException {
        return DatabaseHelper.getInstance(MyApplication.getInstance()).getDao(CircleMessage.class);
    }

    /**
     * Replaces the owner's stored posts of the user with these, in one transaction.
     */
    public void saveUserMessages(final String ownerId, final String userId, final List<CircleMessage> messages) {
        try {
            final Dao<CircleMessage, Integer> dao = dao();
            TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Deleting inside the transaction means a failed create rolls back the delete
                    // too, so the previous posts stay. An empty list leaves the pair with no
                    // posts.
                    delete(dao, ownerId, userId);
                    for (CircleMessage message : messages) {
                        // Stamps every message with this owner and user, even if it arrived with
                        // other values, so that a later delete for the pair removes it.
                        message.setOwnerId(ownerId);
                        message.setUserId(userId);
                        dao.create(message);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the owner's stored posts of the user.
     */
    public void deleteUserMessages(String ownerId, String userId) {
        try {
            delete(dao(), ownerId, userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the DAO as an argument so the transaction in saveUserMessages and the plain call in
     * deleteUserMessages use the same DAO and the same filter.
     */
    private static void delete(Dao<CircleMessage, Integer> dao, String ownerId, String userId) throws SQLException {
        DeleteBuilder<CircleMessage, Integer> builder = dao.deleteBuilder();
        builder.where().eq("ownerId", new SelectArg(ownerId)).and().eq("userId", new SelectArg(userId));
        builder.delete();
    }
}
