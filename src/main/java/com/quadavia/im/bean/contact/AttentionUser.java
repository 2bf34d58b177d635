package com.quadavia.im.bean.contact;

import java.io.Serializable;

/**
 * The server's relationship record between the owner (userId) and another user (toUserId), as
 * sent in User's "friends" field. It must stay Serializable because User holds it in a
 * non-transient field and User travels in Bundles.
 */
public class AttentionUser implements Serializable {

    /**
     * The owner of the relationship.
     */
    private String userId;
    private String toUserId;
    private String toNickName;
    private String remarkName;
    /**
     * Creation time in epoch seconds; 0 when absent.
     */
    private int createTime;
    private int companyId;
    /**
     * Non-zero means the other user is in the owner's blacklist, which overrides status.
     */
    private int blacklist;
    private int status;
    /**
     * Days that chat records are kept. -1 and 0 both mean forever; fractions of a day are allowed.
     */
    private double chatRecordTimeOut;

    public int getBlacklist() {
        return blacklist;
    }

    public double getChatRecordTimeOut() {
        return chatRecordTimeOut;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getCreateTime() {
        return createTime;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public int getStatus() {
        return status;
    }

    public String getToNickName() {
        return toNickName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setBlacklist(int blacklist) {
        this.blacklist = blacklist;
    }

    public void setChatRecordTimeOut(double chatRecordTimeOut) {
        this.chatRecordTimeOut = chatRecordTimeOut;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
