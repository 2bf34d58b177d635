/*
 * Carries a type code for miscellaneous new-friend notices, an id string that may name a user or a
 * room, and an optional extra message.
 */
package com.quadavia.im.bean.event;

public class EventOthers {

    /**
     * 新好友--请等待对方验证成功
     */
    public static final int TYPE_NEW_FRIEND_WAIT_VERIFY_TIPS = 0;

    /**
     * 新好友--对方添加好友失败
     */
    public static final int TYPE_NEW_FRIEND_ADD_FAILURE = 1;

    /**
     * 类型
     */
    private int type;

    /**
     * id ,用户id，房间id
     */
    private String idStr;

    /**
     * Stays null unless the three-argument constructor is used.
     */
    private String extraMsg;

    /**
     * Use this form when no extra message is needed; getExtraMsg then returns null.
     */
    public EventOthers(int type, String idStr) {
        this.type = type;
        this.idStr = idStr;
    }

    public String getExtraMsg() {
        return extraMsg;
    }

    public String getIdStr() {
        return idStr;
    }

    public int getType() {
        return type;
    }

    public EventOthers(int type, String idStr, String extraMsg) {
        this.type = type;
        this.idStr = idStr;
        this.extraMsg = extraMsg;
    }
}
