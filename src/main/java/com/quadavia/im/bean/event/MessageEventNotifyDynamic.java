/*
 * Wraps one int number in a public final field, with no getter.
 */
package com.quadavia.im.bean.event;

public class MessageEventNotifyDynamic {

    public final int number;

    public MessageEventNotifyDynamic(int number) {
        this.number = number;
    }
}
