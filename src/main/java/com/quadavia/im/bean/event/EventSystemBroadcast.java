package com.quadavia.im.bean.event;

/**
 * A pushed system broadcast, shown by SystemBroadcastDialog: its type (2401 join a group, 2402
 * view an activity, 2403 give feedback), the id the type acts on, and its content, the JSON
 * {"title", "content"}.
 */
public class EventSystemBroadcast {

    private int type;
    private int id;
    private String content;

    public EventSystemBroadcast(int type, int id, String content) {
        this.type = type;
        this.id = id;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
