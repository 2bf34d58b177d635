/*
 * Plain holder for a follow list: a total count and a list of entries, each describing one
 * followed user by id, nickname, avatar, remark name and a few flags. Values only arrive through
 * setters, and no member checks or links one field against another.
 */
package com.quadavia.im.bean.contact;

import java.util.List;

public class MyFollow {


    /**
     * Stored independently of list, so nothing here keeps it equal to list.size().
     */
    private int total;
    /**
     * Null until setList is called, so callers must check before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Static nested class, so entries can be created without an enclosing MyFollow instance.
     */
    public static class ListBean {

        /**
         * Numeric id kept alongside the string userId; the two are separate values.
         */
        private int id;
        private String userId;
        private String nickname;
        /**
         * Defaults to false when never set.
         */
        private boolean idcardAudit;
        private String avatarUrl;
        /**
         * Stored apart from nickname, so either can be shown while the other is null.
         */
        private String remarkName;
        /**
         * Integer code with no meaning defined in this class; defaults to 0 when unset.
         */
        private int friend_ship_mode;
        private int sex;

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getFriend_ship_mode() {
            return friend_ship_mode;
        }

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRemarkName() {
            return remarkName;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isIdcardAudit() {
            return idcardAudit;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setFriend_ship_mode(int friend_ship_mode) {
            this.friend_ship_mode = friend_ship_mode;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIdcardAudit(boolean idcardAudit) {
            this.idcardAudit = idcardAudit;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRemarkName(String remarkName) {
            this.remarkName = remarkName;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
