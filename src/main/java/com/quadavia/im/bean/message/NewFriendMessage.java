package com.quadavia.im.bean.message;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.util.TimeUtil;

import java.io.Serializable;
import java.util.UUID;

/**
 * A friend-relation message (greeting 500, direct add 508 and 1, delete 505, blacklist 507,
 * unblock 509...). NotificationManager2 keeps the latest one per owner and other user, with the
 * notice state and relation status the new-friend list shows. Times are epoch seconds.
 */
@DatabaseTable
public class NewFriendMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * The logged-in user the record belongs to.
     */
    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String ownerId;

    /**
     * The other user.
     */
    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String userId;

    /**
     * The other user's nickname.
     */
    @DatabaseField
    private String nickName;

    @DatabaseField
    private String fromUserId;

    @DatabaseField
    private String fromUserName;

    @DatabaseField
    private String toUserId;

    @DatabaseField
    private int type;

    @DatabaseField
    private String content;

    @DatabaseField
    private String packetId;

    @DatabaseField
    private long timeSend;

    @DatabaseField
    private boolean mySend;

    /**
     * The notice state shown in the new-friend list (e.g. 10 waiting, 16 deleted, 18 blacklisted,
     * 22 added, 24 unblocked).
     */
    @DatabaseField
    private int state;

    /**
     * The relation status (as Friend.status) the notice ended in.
     */
    @DatabaseField
    private int status;

    /**
     * A message of the given type from self to the friend, with a fresh packet id (a UUID without
     * dashes) and the current time. content may be null.
     */
    public static NewFriendMessage createWillSendMessage(User self, int type, String content, Friend toFriend) {
        return create(self, type, content, toFriend.getUserId(), toFriend.getNickName());
    }

    /**
     * A message of the given type from self to the user; see the Friend variant.
     */
    public static NewFriendMessage createWillSendMessage(User self, int type, String content, User toUser) {
        return create(self, type, content, toUser.getUserId(), toUser.getNickName());
    }

    private static NewFriendMessage create(User self, int type, String content, String toUserId, String toNickName) {
        NewFriendMessage message = new NewFriendMessage();
        message.ownerId = self.getUserId();
        message.userId = toUserId;
        message.nickName = toNickName;
        message.fromUserId = self.getUserId();
        message.fromUserName = self.getNickName();
        message.toUserId = toUserId;
        message.type = type;
        message.content = content;
        message.packetId = UUID.randomUUID().toString().replaceAll("-", "");
        message.timeSend = TimeUtil.currentTimeSeconds();
        message.mySend = true;
        return message;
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

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public boolean isMySend() {
        return mySend;
    }

    public void setMySend(boolean mySend) {
        this.mySend = mySend;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
