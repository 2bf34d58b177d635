/*
 * Wraps one message string in a public final field set at construction.
 */
package com.quadavia.im.bean.event;

public class MessageContactEvent {

    public final String message;

    public MessageContactEvent(String message) {
        this.message = message;
    }
}
