/*
 * Pairs an int type code with a room jid string, both fixed at construction.
 */
package com.quadavia.im.bean.event;

public class EventGroupInfo {

    /**
     * The only type constant here, 0.
     */
    public static final int TYPE_NEW_VIDEO_MATCH_GROUP = 0;

    /**
     * 房间jid
     */
    private String roomJId;

    private int type;

    /**
     * roomJId is stored exactly as passed, null included.
     */
    public EventGroupInfo(int type, String roomJId) {
        this.type = type;
        this.roomJId = roomJId;
    }

    public String getRoomJId() {
        return roomJId;
    }

    public int getType() {
        return type;
    }
}
