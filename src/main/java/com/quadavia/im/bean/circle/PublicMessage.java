package com.quadavia.im.bean.circle;

import java.io.Serializable;

/**
 * A post of a user's circle as personalMessageListUrl lists it. messageId is the paging cursor.
 */
public class PublicMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String messageId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * A picture or other file attached to a post.
     */
    public static class Resource implements Serializable {
        private static final long serialVersionUID = 1L;

        private String originalUrl;

        public String getOriginalUrl() {
            return originalUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }
    }
}
