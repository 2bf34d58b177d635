/*
 * Holds an activity type code plus an optional extra id, both readable only through getters.
 */
package com.quadavia.im.bean.event;

public class EventActivities {

    private int type;

    private int extraId;

    public int getExtraId() {
        return extraId;
    }

    public int getType() {
        return type;
    }

    /**
     * With this constructor extraId stays at the int default of 0.
     */
    public EventActivities(int type) {
        this.type = type;
    }

    public EventActivities(int type, int extraId) {
        this.type = type;
        this.extraId = extraId;
    }
}
