package com.quadavia.im.bean.message;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A member of a group room, as the room APIs list it (MucRoom.members) and as RoomMemberDao keeps
 * it. roomId is only set on stored rows; a room has at most one row per userId.
 */
@DatabaseTable
public class MucRoomMember implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(uniqueCombo = true)
    private String roomId;

    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String userId;

    @DatabaseField
    private String nickName;

    /**
     * The name the current user gave this member; empty when none.
     */
    @DatabaseField
    private String remarkName;

    @DatabaseField
    private String avatarUrl;

    /**
     * The member's role in the room: 1 the owner, 3 an ordinary member, to whom the room's talk
     * ban applies (ReplySendCallback).
     */
    @DatabaseField
    private int role;

    @DatabaseField
    private boolean idcardAudit;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isIdcardAudit() {
        return idcardAudit;
    }

    public void setIdcardAudit(boolean idcardAudit) {
        this.idcardAudit = idcardAudit;
    }
}
