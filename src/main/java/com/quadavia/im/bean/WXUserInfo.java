package com.quadavia.im.bean;

/**
 * The WeChat profile that https://api.weixin.qq.com/sns/userinfo answers after a WeChat login.
 * Only the fields the app copies into its own profile are kept.
 */
public class WXUserInfo {
    /**
     * WeChat's code: 1 male, 2 female, 0 unknown. The app's User uses 1 male, 0 female, so the
     * value must be mapped before it is stored there.
     */
    private int sex;
    private String nickname;
    /**
     * The head image URL; empty when the user has none.
     */
    private String headimgurl;

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
