/*
 * Holds a user id string; the field is package-private and not final, so classes in this package
 * can change it.
 */
package com.quadavia.im.bean.event;

public class EventSingleChatActivity {

    String userId;

    public EventSingleChatActivity(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
