/*
 * Keeps only the text content of a ChatMessage, copied out when the object is built.
 */
package com.quadavia.im.bean.event;

import com.quadavia.im.bean.message.ChatMessage;

public class EventNewNotice {

    private String text;

    /**
     * msg must be non-null, because getContent is called on it.
     */
    public EventNewNotice(ChatMessage msg) {
        text = msg.getContent();
    }

    public String getText() {
        return text;
    }
}
