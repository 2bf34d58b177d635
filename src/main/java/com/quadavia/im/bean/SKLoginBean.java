package com.quadavia.im.bean;

/**
 * What another app sends when it asks to log in with this app's account (the extra
 * "extra_share_content" of AuthorizationActivity, as JSON): the app's id and secret, which the
 * server checks, and its name and icon, which the screen shows.
 */
public class SKLoginBean {
    private String appId;
    private String appSecret;
    private String appName;
    private String appIcon;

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
}
