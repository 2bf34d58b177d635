package com.quadavia.im.bean.message;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * A group chat room as the room APIs return it (roomInfoUrl, roomGetUrl, roomListUrl...). It is
 * not stored; the local row of a joined room is a Friend whose userId is the jid.
 */
public class MucRoom implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The server's room id, sent as roomId.
     */
    private String id;
    /**
     * The XMPP room jid, the userId of the room's Friend row.
     */
    private String jid;
    private String name;
    private String nickName;
    private String poster;
    /**
     * A dictionary item id (dictionary 203).
     */
    private int category;
    private int userSize;
    private String desc;
    /**
     * The owner's user id.
     */
    private String userId;
    /**
     * 1 when joining needs the owner's approval.
     */
    private int isNeedVerify;
    private boolean enableNonRealName;
    private boolean has_join;
    private boolean isVideoMatchGroup;
    /**
     * The owner as a member.
     */
    private MucRoomMember member;
    private List<MucRoomMember> members;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getUserSize() {
        return userSize;
    }

    public void setUserSize(int userSize) {
        this.userSize = userSize;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getIsNeedVerify() {
        return isNeedVerify;
    }

    public void setIsNeedVerify(int isNeedVerify) {
        this.isNeedVerify = isNeedVerify;
    }

    public boolean isEnableNonRealName() {
        return enableNonRealName;
    }

    public void setEnableNonRealName(boolean enableNonRealName) {
        this.enableNonRealName = enableNonRealName;
    }

    public boolean isHas_join() {
        return has_join;
    }

    public void setHas_join(boolean has_join) {
        this.has_join = has_join;
    }

    /**
     * Read and written under the JSON key "isVideoMatchGroup".
     */
    @JSONField(name = "isVideoMatchGroup")
    public boolean isVideoMatchGroup() {
        return isVideoMatchGroup;
    }

    @JSONField(name = "isVideoMatchGroup")
    public void setVideoMatchGroup(boolean videoMatchGroup) {
        this.isVideoMatchGroup = videoMatchGroup;
    }

    public MucRoomMember getMember() {
        return member;
    }

    public void setMember(MucRoomMember member) {
        this.member = member;
    }

    public List<MucRoomMember> getMembers() {
        return members;
    }

    public void setMembers(List<MucRoomMember> members) {
        this.members = members;
    }
}
