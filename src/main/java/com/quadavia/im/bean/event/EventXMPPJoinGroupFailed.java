/*
 * Holds a room jid string; the constructor's parameter, though named event, is what becomes
 * roomJId.
 */
package com.quadavia.im.bean.event;

public class EventXMPPJoinGroupFailed {

    public final String roomJId;

    public EventXMPPJoinGroupFailed(String event) {
        this.roomJId = event;
    }
}
