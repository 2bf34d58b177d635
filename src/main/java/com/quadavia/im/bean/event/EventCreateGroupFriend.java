package com.quadavia.im.bean.event;

import com.quadavia.im.bean.message.MucRoom;

/**
 * Posted when the logged-in user has joined or created a group room on the server, so that the
 * room's conversation can be set up (its Friend row, the chat room join).
 */
public class EventCreateGroupFriend {

    private MucRoom room;

    public EventCreateGroupFriend(MucRoom room) {
        this.room = room;
    }

    public MucRoom getRoom() {
        return room;
    }
}
