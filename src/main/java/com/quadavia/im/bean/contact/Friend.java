package com.quadavia.im.bean.contact;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One contact or conversation of the owner: a user (roomFlag 0) or a group room (roomFlag 1, 300
 * for a video-date room, whose userId is the room jid). The row also keeps the conversation's last
 * message (content, type, timeSend) and unread count for the message list.
 * <p>
 * Each owner has at most one row per userId. ORMLite builds rows read back through the implicit
 * no-argument constructor.
 */
@DatabaseTable
public class Friend implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * roomFlag (or status, as the date screens write it) of a video-date room.
     */
    private static final int VIDEO_MATCH_ROOM = 300;

    /**
     * Service accounts: customer service, system notices and the share/link service.
     */
    private static final String[] PUBLIC_IDS = {"10000", "10001", "10010"};

    /**
     * Staff accounts: the two matchmaker services ("14000" is also the employer entity).
     */
    private static final String[] STAFF_IDS = {"13000", "14000"};

    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * The logged-in user the row belongs to.
     */
    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String ownerId;

    /**
     * The contact's user id, or the room jid for a group row.
     */
    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String userId;

    @DatabaseField
    private String nickName;

    @DatabaseField
    private String remarkName;

    @DatabaseField
    private String avatarUrl;

    @DatabaseField
    private boolean idcardAudit;

    /**
     * 0 single chat, 1 group, 300 video-date room.
     */
    @DatabaseField
    private int roomFlag;

    /**
     * The server id of a group row's room.
     */
    @DatabaseField
    private String roomId;

    @DatabaseField
    private String roomPoster;

    /**
     * Epoch seconds until which the owner may not talk in the room.
     */
    @DatabaseField
    private long roomTalkTime;

    /**
     * Relationship: -1 blacklisted, 0 stranger, 1 following, 2 friends, 23 relationship removed.
     */
    @DatabaseField
    private int status;

    /**
     * Group rows: 0 normal, 1 kicked out, 2 disbanded, 3 disabled.
     */
    @DatabaseField
    private int groupStatus;

    /**
     * Days a message lives; -1 or 0 keep messages for ever.
     */
    @DatabaseField
    private double chatRecordTimeOut;

    /**
     * The last message of the conversation: text, message type and epoch seconds.
     */
    @DatabaseField
    private String content;

    @DatabaseField
    private int type;

    @DatabaseField
    private long timeSend;

    @DatabaseField
    private long timeCreate;

    @DatabaseField
    private int unReadNum;

    /**
     * 1 when someone mentioned the owner in the group, 2 for a mention of all members.
     */
    @DatabaseField
    private int isAtMe;

    /**
     * 1 for one of the owner's own devices.
     */
    @DatabaseField
    private int isDevice;

    @DatabaseField
    private int offlineNoPushMsg;

    /**
     * When the conversation was pinned to the top; 0 when it is not pinned.
     */
    @DatabaseField
    private long topTime;

    @DatabaseField
    private int companyId;

    /**
     * The owner's contact version when the row was made.
     */
    @DatabaseField
    private int version;

    /**
     * True for the service accounts (customer service "10000", system notices "10001", the
     * share service "10010"); false for null.
     */
    public static boolean isZYPublicId(String userId) {
        return contains(PUBLIC_IDS, userId);
    }

    /**
     * True for the staff accounts (the matchmakers "13000" and "14000"); false for null.
     */
    public static boolean isZYStaff(String userId) {
        return contains(STAFF_IDS, userId);
    }

    private static boolean contains(String[] ids, String userId) {
        if (userId == null) {
            return false;
        }
        for (String id : ids) {
            if (id.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The remark name when one is set, otherwise the nickname.
     */
    @JSONField(serialize = false)
    public String getShowName() {
        return remarkName == null || remarkName.isEmpty() ? nickName : remarkName;
    }

    /**
     * A room marked as a video date, by roomFlag 300 or by status 300.
     */
    @JSONField(serialize = false)
    public boolean isVideoMatchRoom() {
        return roomFlag == VIDEO_MATCH_ROOM || status == VIDEO_MATCH_ROOM;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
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

    public boolean isIdcardAudit() {
        return idcardAudit;
    }

    public void setIdcardAudit(boolean idcardAudit) {
        this.idcardAudit = idcardAudit;
    }

    public int getRoomFlag() {
        return roomFlag;
    }

    public void setRoomFlag(int roomFlag) {
        this.roomFlag = roomFlag;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomPoster() {
        return roomPoster;
    }

    public void setRoomPoster(String roomPoster) {
        this.roomPoster = roomPoster;
    }

    public long getRoomTalkTime() {
        return roomTalkTime;
    }

    public void setRoomTalkTime(long roomTalkTime) {
        this.roomTalkTime = roomTalkTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public double getChatRecordTimeOut() {
        return chatRecordTimeOut;
    }

    public void setChatRecordTimeOut(double chatRecordTimeOut) {
        this.chatRecordTimeOut = chatRecordTimeOut;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public long getTimeCreate() {
        return timeCreate;
    }

    public void setTimeCreate(long timeCreate) {
        this.timeCreate = timeCreate;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public int getIsAtMe() {
        return isAtMe;
    }

    public void setIsAtMe(int isAtMe) {
        this.isAtMe = isAtMe;
    }

    public int getIsDevice() {
        return isDevice;
    }

    public void setIsDevice(int isDevice) {
        this.isDevice = isDevice;
    }

    public int getOfflineNoPushMsg() {
        return offlineNoPushMsg;
    }

    public void setOfflineNoPushMsg(int offlineNoPushMsg) {
        this.offlineNoPushMsg = offlineNoPushMsg;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
