package com.quadavia.im.bean.circle;

import java.io.Serializable;
import java.util.List;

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
     * When it was posted, in epoch seconds.
     */
    private long time;

    private Body body;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    /**
     * What a post says and shows: its text and its pictures.
     */
    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;

        private String text;
        private List<Resource> images;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<Resource> getImages() {
            return images;
        }

        public void setImages(List<Resource> images) {
            this.images = images;
        }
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
