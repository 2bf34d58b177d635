package com.quadavia.im.bean;

/**
 * What another app shares into this one (the extra "extra_share_content" of ShareNearChatFriend,
 * as JSON): the sending app's id and secret, which the server checks, its name and icon, and the
 * shared link. The whole JSON goes into the chat message (type 87) as its objectId.
 */
public class SKShareBean {
    private String appId;
    private String appSecret;
    private String appName;
    private String appIcon;
    /** The shared link: its title, a line about it, its address and picture. */
    private String title;
    private String subTitle;
    private String url;
    private String imageUrl;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
