/*
 * Pairs a target user's id with that user's avatar URL; both stay null until their setters are
 * called.
 */
package com.quadavia.im.bean.contact;

public class UserRelative {


    private String avatarUrl;
    private String targetUserId;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }
}
