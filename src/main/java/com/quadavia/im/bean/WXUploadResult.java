package com.quadavia.im.bean;

/**
 * The WeChat login result that the login screen hands on as the "thirdToken" text (JSON): the
 * OAuth access token and the user's openid, both needed to read the WeChat profile.
 */
public class WXUploadResult {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
