/*
 * Describes a change to a contact relationship: one of the four type codes (0 add friend, 1 add to
 * blacklist, 2 remove from blacklist, 3 delete), the affected user's id and an int status. All
 * three can still be changed through setters after construction.
 */
package com.quadavia.im.bean.event;

public class EventNewFriend {

    public static final int TYPE_ADD_FRIEND = 0;

    public static final int TYPE_ADD_BLACKLIST = 1;

    public static final int TYPE_REMOVE_BLACKLIST = 2;

    public static final int TYPE_DELETE = 3;

    private int type;

    private String userId;

    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private int status = 0;

    public EventNewFriend(int type, String userId) {
        this.type = type;
        this.userId = userId;
    }

    /**
     * Use this overload to carry a non-default status along with the type and user id.
     */
    public EventNewFriend(int type, String userId, int status) {
        this.type = type;
        this.userId = userId;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
