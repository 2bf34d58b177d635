/*
 * Carries one content string, set at construction and exposed only through a getter.
 */
package com.quadavia.im.bean.event;

public class EventSystemKickOut {

    private String content;

    public EventSystemKickOut(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
