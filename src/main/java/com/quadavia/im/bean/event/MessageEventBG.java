/*
 * Wraps a single boolean flag, exposed as a public final field.
 */
package com.quadavia.im.bean.event;

public class MessageEventBG {

    public final boolean flag;

    public MessageEventBG(boolean flag) {
        this.flag=flag;
    }
}
