/*
 * Holds chat ids as one string in a public mutable field, stored as passed without any parsing.
 */
package com.quadavia.im.bean.event;

public class MessageUploadChatRecord {

    public String chatIds;

    public MessageUploadChatRecord(String chatIds){
        this.chatIds=chatIds;
    }
}
