package com.quadavia.im.view.chatHolder;

/**
 * An EventBus event about one chat message, named by its packet id. action "delete" asks the chat
 * screen to delete that message (a burn-after-reading message that has been viewed).
 */
public class ChatHolderEvent {

    private final String action;
    private final String packetId;

    public ChatHolderEvent(String action, String packetId) {
        this.action = action;
        this.packetId = packetId;
    }

    public String getAction() {
        return action;
    }

    public String getPacketId() {
        return packetId;
    }
}
