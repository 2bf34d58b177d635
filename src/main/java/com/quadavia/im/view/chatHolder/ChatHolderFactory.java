package com.quadavia.im.view.chatHolder;

import com.quadavia.im.bean.message.ChatMessage;

/**
 * Picks the row holder of a chat message and makes it.
 */
public class ChatHolderFactory {

    /**
     * A merged chat history: content is a JSON array of message JSON texts, objectId the title.
     */
    public static final int TYPE_CHAT_HISTORY = 85;

    /**
     * The conversation of the system notices, whose messages carry a notice as a JSON object.
     */
    public static final String NOTICE_USER_ID = "10001";

    public enum ChatHolderType {
        TEXT, VOICE, CARD, HISTORY, NOTICE, VIDEO, IMAGE
    }

    /**
     * Image, voice, video, card and history messages have their own rows, as do the notices of "10001" (content
     * a JSON object); every other message is a text row.
     */
    public static ChatHolderType getHolderType(ChatMessage message, String conversationId) {
        switch (message.getType()) {
            case ChatMessage.TYPE_IMAGE:
                return ChatHolderType.IMAGE;
            case ChatMessage.TYPE_VOICE:
                return ChatHolderType.VOICE;
            case ChatMessage.TYPE_VIDEO:
                return ChatHolderType.VIDEO;
            case ChatMessage.TYPE_CARD:
                return ChatHolderType.CARD;
            case TYPE_CHAT_HISTORY:
                return ChatHolderType.HISTORY;
            default:
                break;
        }
        String content = message.getContent();
        if (NOTICE_USER_ID.equals(conversationId) && content != null && content.trim().startsWith("{")) {
            return ChatHolderType.NOTICE;
        }
        return ChatHolderType.TEXT;
    }

    public static ChatHolder createHolder(ChatHolderType type) {
        ChatHolder holder;
        switch (type) {
            case VOICE:
                holder = new VoiceChatHolder();
                break;
            case CARD:
                holder = new CardChatHolder();
                break;
            case HISTORY:
                holder = new HistoryChatHolder();
                break;
            case NOTICE:
                holder = new NoticeHolder();
                break;
            case VIDEO:
                holder = new VideoChatHolder();
                break;
            case IMAGE:
                holder = new ImageChatHolder();
                break;
            default:
                holder = new TextChatHolder();
                break;
        }
        holder.holderType = type;
        return holder;
    }
}
