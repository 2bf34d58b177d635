package com.quadavia.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quadavia.im.bean.UploadingFile;
import com.quadavia.im.bean.circle.CircleMessage;
import com.quadavia.im.bean.contact.Follow;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.DictItem;
import com.quadavia.im.bean.me.MyPhoto;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.bean.message.MucRoomMember;
import com.quadavia.im.bean.message.NewFriendMessage;

import java.sql.SQLException;

/**
 * The app's SQLite database. Every table is an ORMLite bean listed in TABLES; a DAO comes from
 * getInstance(context).getDao(Bean.class).
 * <p>
 * To add a table, add its bean class to TABLES. Every table missing from the file is created
 * when the helper is first made in a process, so an added table needs no version change.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "quadavia.db";
    /** Raise only when a stored table changes its columns; see onUpgrade. */
    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = {
            DictItem.class,
            Follow.class,
            MyPhoto.class,
            UploadingFile.class,
            Friend.class,
            ChatMessage.class,
            NewFriendMessage.class,
            MucRoomMember.class,
            CircleMessage.class,
    };

    private static DatabaseHelper instance;

    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /**
     * The one helper of the application; the database file is created on the first call. A new
     * Application (as each Robolectric test makes) gets a new helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper(appContext);
            createTables(instance.getConnectionSource());
        }
        return instance;
    }

    private static void createTables(ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot create the tables", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    /**
     * Creates the tables still missing. A version that changes a stored table's columns adds its
     * steps here, e.g. TableUtils.dropTable then createTable for a table of server data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        createTables(connectionSource);
    }
}
