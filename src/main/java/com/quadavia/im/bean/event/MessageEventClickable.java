/*
 * Holds a reference to a ChatMessage in a public final field; the message object itself is not
 * copied.
 */
package com.quadavia.im.bean.event;

import com.quadavia.im.bean.message.ChatMessage;

public class MessageEventClickable {

    public final ChatMessage event;

    public MessageEventClickable(ChatMessage event) {
        this.event = event;
    }
}
