/*
 * Carries one int type code for date changes, drawn from the constants below: 1, 10 and 11 for
 * date management, and 2, 20 and 21 for matchmaking.
 */
package com.quadavia.im.bean.event;

public class EventDate {

    /**
     * 约会管理-添加约会-所以约会列表刷新
     */
    public static final int TYPE_MANAGE_DATE_ORDER = 1;
    /**
     * 约会管理-更改约会-会员小秘书提醒您一条约会已经生效》》》约会倒数计时刷新
     */
    public static final int TYPE_MANAGE_DATE_ORDER_NOTIFY = 10;
    /**
     * 约会管理-删除约会-所以约会列表刷新
     */
    public static final int TYPE_MANAGE_DATE_ORDER_REDUCE = 11;

    /**
     * 配对-添加约会-所以约会列表刷新
     */
    public static final int TYPE_MATCHMAKER_DATE_ORDER = 2;
    /**
     * 配对-更改约会-会员小秘书提醒您一条约会已经生效》》》约会倒数计时刷新
     */
    public static final int TYPE_MATCHMAKER_DATE_ORDER_NOTIFY = 20;
    /**
     * 配对-删除约会-所以约会列表刷新
     */
    public static final int TYPE_MATCHMAKER_DATE_ORDER_REDUCE = 21;

    /**
     * Starts as TYPE_MANAGE_DATE_ORDER (1), so the no-argument constructor produces that type.
     */
    private int type = TYPE_MANAGE_DATE_ORDER;

    public int getType() {
        return type;
    }

    public EventDate() {
    }

    /**
     * The value is not checked against the constants, so any int is stored as given.
     */
    public EventDate(int type) {
        this.type = type;
    }
}
