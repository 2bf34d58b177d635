package com.quadavia.im.bean.event;

/**
 * EventBus event: the upload of the chat message with this packet id has reached rate percent
 * (0 to 100).
 */
public class EventUploadFileRate {
    private final String packetId;
    private final int rate;

    public EventUploadFileRate(String packetId, int rate) {
        this.packetId = packetId;
        this.rate = rate;
    }

    public String getPacketId() {
        return packetId;
    }

    public int getRate() {
        return rate;
    }
}
