package com.quadavia.im.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.quadavia.im.MyApplication;
import com.quadavia.im.bean.UploadingFile;
import com.quadavia.im.db.DatabaseHelper;

import java.sql.SQLException;

/**
 * The chat files whose upload is under way (UploadingFile rows), so that an upload cut off by the
 * app's end can be found again. Database errors are printed and ignored.
 */
public class UploadTaskManager {
    private static UploadTaskManager instance;

    private UploadTaskManager() {
    }

    public static synchronized UploadTaskManager getInstance() {
        if (instance == null) {
            instance = new UploadTaskManager();
        }
        return instance;
    }

    private Dao<UploadingFile, Integer> dao() throws SQLException {
        return DatabaseHelper.getInstance(MyApplication.getInstance()).getDao(UploadingFile.class);
    }

    /**
     * Records an upload; the file's userId must be set.
     */
    public void addUploadingFile(UploadingFile file) {
        try {
            dao().create(file);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets the user's upload of the message with this packet id.
     */
    public void removeUploadingFile(String userId, String msgId) {
        try {
            DeleteBuilder<UploadingFile, Integer> builder = dao().deleteBuilder();
            builder.where().eq("userId", new SelectArg(userId)).and().eq("msgId", new SelectArg(msgId));
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
