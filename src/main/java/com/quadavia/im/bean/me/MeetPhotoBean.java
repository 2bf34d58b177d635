/*
 * Extends the photo record with the owner's profile fields and a nested AssetBean of counts. One
 * object thus carries a photo's poster, url and ordering together with who posted it. Both classes
 * are Serializable, so the whole object, inherited fields included, can be written with Java
 * serialization.
 */
package com.quadavia.im.bean.me;

import java.io.Serializable;

public class MeetPhotoBean extends MyPhotoBean implements Serializable{

    private String userId;
    /**
     * age is a string, not a number, so it is stored as received and never parsed here. sex is a
     * plain int with no range check.
     */
    private String age;
    private String nickname;
    private int sex;
    private String avatarUrl;
    /**
     * asset stays null until set, so callers that read its counts must check it first.
     */
    private AssetBean asset;
    private boolean idcardAudit;

    public String getAge() {
        return age;
    }

    public AssetBean getAsset() {
        return asset;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isIdcardAudit() {
        return idcardAudit;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAsset(AssetBean asset) {
        this.asset = asset;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setIdcardAudit(boolean idcardAudit) {
        this.idcardAudit = idcardAudit;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Holds counters and two flags for the photo. The int counts start at 0 and the flags at false
     * when never set, and nothing here keeps the counts non-negative.
     */
    public static class AssetBean implements Serializable{

        private int fansCount;
        private boolean has_concerned;
        private boolean has_thumbs_up;
        private int total_thumbs_up;
        private int transmit_count;

        public int getFansCount() {
            return fansCount;
        }

        public int getTotal_thumbs_up() {
            return total_thumbs_up;
        }

        public int getTransmit_count() {
            return transmit_count;
        }

        public boolean isHas_concerned() {
            return has_concerned;
        }

        public boolean isHas_thumbs_up() {
            return has_thumbs_up;
        }

        public void setFansCount(int fansCount) {
            this.fansCount = fansCount;
        }

        public void setHas_concerned(boolean has_concerned) {
            this.has_concerned = has_concerned;
        }

        public void setHas_thumbs_up(boolean has_thumbs_up) {
            this.has_thumbs_up = has_thumbs_up;
        }

        public void setTotal_thumbs_up(int total_thumbs_up) {
            this.total_thumbs_up = total_thumbs_up;
        }

        public void setTransmit_count(int transmit_count) {
            this.transmit_count = transmit_count;
        }
    }
}
