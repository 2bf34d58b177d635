package com.quadavia.im.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.quadavia.im.MyApplication;
import com.quadavia.im.bean.message.MucRoomMember;
import com.quadavia.im.db.DatabaseHelper;

import java.sql.SQLException;

/**
 * The stored members of group rooms (MucRoomMember rows with their roomId).
 */
public class RoomMemberDao {
    private static RoomMemberDao instance;

    private RoomMemberDao() {
    }

    public static synchronized RoomMemberDao getInstance() {
        if (instance == null) {
            instance = new RoomMemberDao();
        }
        return instance;
    }

    private Dao<MucRoomMember, Integer> dao() throws SQLException {
        return DatabaseHelper.getInstance(MyApplication.getInstance()).getDao(MucRoomMember.class);
    }

    /**
     * The member userId of the room with this id, or null when it is not stored.
     */
    public MucRoomMember getRoomMember(String roomId, String userId) {
        if (roomId == null || userId == null) {
            return null;
        }
        try {
            return dao().queryBuilder().where()
                    .eq("roomId", new SelectArg(roomId))
                    .and().eq("userId", new SelectArg(userId))
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
