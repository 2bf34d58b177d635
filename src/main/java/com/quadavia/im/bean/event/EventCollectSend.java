/*
 * Holds a single int position, set only by the constructor and read back through getPosition.
 */
package com.quadavia.im.bean.event;

public class EventCollectSend {

    private int position;

    public EventCollectSend(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }


}
