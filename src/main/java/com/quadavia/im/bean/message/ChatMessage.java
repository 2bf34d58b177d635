/*
 * Holds one chat message as an ORMLite table row that also travels as fastjson JSON. It can be
 * built empty, which is how ORMLite fills rows read back, or from the JSON text of one message,
 * which sets only the message's own fields. The rest is plain getters and setters with no checks,
 * except setIsReadDel, which turns an int flag into the stored boolean. Storage fields such as
 * ownerId and conversationId are left to the caller.
 */
package com.quadavia.im.bean.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One chat message. Stored rows belong to a conversation: ownerId is the logged-in user and
 * conversationId the friend's user id or the room jid; ChatMessageManager sets both when saving.
 * Times are epoch seconds.
 */
@DatabaseTable
public class ChatMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Type codes are not consecutive (1, 2, 3, 6, 8, 9); the field type takes any int, and only
     * these values have names here.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_VIDEO = 6;
    public static final int TYPE_CARD = 8;
    public static final int TYPE_FILE = 9;

    /**
     * The database assigns this key on insert, and ORMLite writes it back to the object.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * ownerId and conversationId share one indexName, so ORMLite builds a single index over both
     * columns; it serves lookups that filter by both together.
     */
    @DatabaseField(indexName = "chatmessage_conversation_idx")
    private String ownerId;

    @DatabaseField(indexName = "chatmessage_conversation_idx")
    private String conversationId;

    /**
     * An index on this column alone keeps lookups by packet id fast, but it does not make the id
     * unique.
     */
    @DatabaseField(index = true)
    private String packetId;

    @DatabaseField
    private int type;

    /**
     * LONG_STRING maps content to a long text column, so long text or JSON content is not cut to a
     * short VARCHAR width.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String content;

    @DatabaseField
    private String objectId;

    @DatabaseField
    private String fromUserId;

    @DatabaseField
    private String fromUserName;

    @DatabaseField
    private String toUserId;

    /**
     * The sending client ("android") or, for a device chat, the device id.
     */
    @DatabaseField
    private String fromId;

    @DatabaseField
    private String toId;

    @DatabaseField
    private long timeSend;

    /**
     * Voice length in seconds.
     */
    @DatabaseField
    private int timeLen;

    @DatabaseField
    private String filePath;

    /**
     * 0 sending, 1 sent, 2 failed.
     */
    @DatabaseField
    private int messageState;

    @DatabaseField
    private boolean mySend;

    @DatabaseField
    private boolean sendRead;

    /**
     * Read-and-delete ("burn after reading").
     */
    @DatabaseField
    private boolean isReadDel;

    @DatabaseField
    private int isEncrypt;

    /**
     * Epoch seconds when the message expires; -1 keeps it for ever.
     */
    @DatabaseField
    private long deleteTime;

    @DatabaseField
    private int reSendCount;

    @DatabaseField
    private boolean upload;

    /**
     * Upload progress in percent.
     */
    @DatabaseField
    private int uploadSchedule;

    @DatabaseField
    private boolean download;

    @DatabaseField
    private int readPersons;

    /**
     * Whether the row is ticked in the chat's multi-select mode; neither stored nor sent.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isMoreSelected;

    /**
     * ORMLite calls this no-argument constructor when it turns a database row back into an object,
     * so it must stay.
     */
    public ChatMessage() {
    }

    /**
     * A message read from its JSON text, as kept in a forwarded chat history. Text that is not a
     * JSON object becomes the content of a text message.
     */
    public ChatMessage(String json) {
        // Text that fastjson cannot parse ends in the catch and leaves object null. A null json
        // also yields null, because fastjson returns null for null input.
        JSONObject object = null;
        try {
            object = JSON.parseObject(json);
        } catch (JSONException | ClassCastException e) {
            object = null;
        }
        // For example, "hello" becomes a text message (type 1) with content "hello" and every
        // other field at its default; a null json gives type 1 with null content.
        if (object == null) {
            type = TYPE_TEXT;
            content = json;
            return;
        }
        // Only these twelve keys are read. Storage and progress fields such as _id, ownerId,
        // conversationId, messageState and filePath keep their defaults, so the caller must set
        // them before saving.
        packetId = object.getString("packetId");
        // The getXxxValue readers give 0 or false for a missing key, while getString gives null. A
        // record without "deleteTime" therefore gets 0 here, not -1.
        type = object.getIntValue("type");
        content = object.getString("content");
        objectId = object.getString("objectId");
        fromUserId = object.getString("fromUserId");
        fromUserName = object.getString("fromUserName");
        toUserId = object.getString("toUserId");
        timeSend = object.getLongValue("timeSend");
        timeLen = object.getIntValue("timeLen");
        isReadDel = object.getBooleanValue("isReadDel");
        isEncrypt = object.getIntValue("isEncrypt");
        deleteTime = object.getLongValue("deleteTime");
    }

    /**
     * Stays 0 until ORMLite inserts the row and writes back the generated key.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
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

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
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

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(int timeLen) {
        this.timeLen = timeLen;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getMessageState() {
        return messageState;
    }

    /**
     * The value is stored as given with no range check, so values outside 0 to 2 are kept as they
     * are.
     */
    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public boolean isMySend() {
        return mySend;
    }

    public void setMySend(boolean mySend) {
        this.mySend = mySend;
    }

    public boolean isSendRead() {
        return sendRead;
    }

    public void setSendRead(boolean sendRead) {
        this.sendRead = sendRead;
    }

    /**
     * The getter returns a boolean, but the setter takes an int, so a value read here must be
     * turned back into 1 or 0 before it can be passed to setIsReadDel.
     */
    public boolean getIsReadDel() {
        return isReadDel;
    }

    /**
     * 1 (any non-zero value) marks the message read-and-delete.
     */
    public void setIsReadDel(int isReadDel) {
        // Any non-zero value becomes true; for example, 2 and -1 both count as read-and-delete.
        this.isReadDel = isReadDel != 0;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        // The value is stored as given; -1 keeps the message, and any other value is an expiry
        // time in epoch seconds.
        this.deleteTime = deleteTime;
    }

    public int getReSendCount() {
        return reSendCount;
    }

    /**
     * Nothing in this class increments the count; callers set it directly.
     */
    public void setReSendCount(int reSendCount) {
        this.reSendCount = reSendCount;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public int getUploadSchedule() {
        return uploadSchedule;
    }

    /**
     * The percentage is not limited to 0 to 100 here, so the caller must keep it in range.
     */
    public void setUploadSchedule(int uploadSchedule) {
        this.uploadSchedule = uploadSchedule;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public int getReadPersons() {
        return readPersons;
    }

    /**
     * The count is stored as given, with no check against the number of members.
     */
    public void setReadPersons(int readPersons) {
        this.readPersons = readPersons;
    }
}
