package com.quadavia.im.bean.circle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A post of a friend's circle (userCircleUrl), kept by CircleMessageDao per owner and friend.
 */
@DatabaseTable
public class CircleMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * The logged-in user the row belongs to; set by CircleMessageDao.
     */
    @DatabaseField(indexName = "circlemessage_owner_user_idx")
    private String ownerId;

    /**
     * The friend who posted it.
     */
    @DatabaseField(indexName = "circlemessage_owner_user_idx")
    private String userId;

    @DatabaseField
    private String messageId;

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

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
