/*
 * Wraps an int type code; TYPE_ACTIVITIES (0) is the only constant defined here.
 */
package com.quadavia.im.bean.event;

public class EventPayNotify {

    public static final int TYPE_ACTIVITIES = 0;

    private int type;

    public int getType() {
        return type;
    }

    public EventPayNotify(int type) {
        this.type = type;
    }

}
