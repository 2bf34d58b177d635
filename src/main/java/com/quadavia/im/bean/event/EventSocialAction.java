/*
 * Pairs the other user's id with one of four action codes: like (1), cancel like (2), follow (3)
 * and cancel follow (4).
 */
package com.quadavia.im.bean.event;

public class EventSocialAction {

    /**
     * 点赞
     */
    public static final int LIKED = 1;

    /**
     * 取消赞
     */
    public static final int CANCEL_LIKE = 2;

    /**
     * 关注
     */
    public static final int CONCERNED = 3;

    /**
     * 取消关注
     */
    public static final int CANCEL_CONCERN = 4;

    /**
     * 对方的id
     */
    private String userId;

    private int type;

    /**
     * Takes userId first and type second, unlike EventNewFriend and EventOthers, which take the
     * type first.
     */
    public EventSocialAction(String userId, int type) {
        this.userId = userId;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }
}
