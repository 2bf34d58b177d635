/*
 * Holds an int index, fixed at construction and read through getIndex.
 */
package com.quadavia.im.bean.event;

public class EventTabChange {

    private int index;

    public EventTabChange(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
