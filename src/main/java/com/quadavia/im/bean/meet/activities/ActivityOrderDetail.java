/*
 * Holds one activity order as a flat mutable bean in three groups, order, activity and buyer, with
 * the buyer's sex and birthday in a nested MatchMakingBean. Objects are built empty and filled
 * through setters, which store values without checks, so unset fields keep 0, 0.0, false or null.
 * Both classes are Serializable, so the order object travels together with its nested bean through
 * Java serialization.
 */
package com.quadavia.im.bean.meet.activities;

import java.io.Serializable;

/**
 * One activity order as its e-ticket and the ticket check show it: the order (status, number,
 * ticket, money, the buyer's real name and ID number), the activity (title, poster, time, place,
 * map position, traffic guide) and the buyer (user id, nickname, avatar, ID check, sex, birthday).
 * Status 1 is a valid ticket.
 */
public class ActivityOrderDetail implements Serializable {

    private int orderId;
    /**
     * Accepts any int; an order whose status was never set reads 0, so it never reads as status 1
     * by default.
     */
    private int status;
    private String regNumber;
    private String ticketTitle;
    private double money;
    private String realName;
    /**
     * Kept as a String, so leading zeros or a non-digit check character survive, which a numeric
     * field would drop or reject.
     */
    private String idNumber;

    private String partyTitle;
    private String partyPoster;
    private String activityTimeTips;
    private String location;
    private String trafficGuide;
    /**
     * Latitude and longitude default to 0.0, so a missing position reads as the real point 0,0;
     * nothing checks latitude against -90..90 or longitude against -180..180.
     */
    private double latitude;
    private double longitude;

    private int userId;
    private String userNickName;
    private String avatarUrl;
    /**
     * Defaults to false, so an ID check never reported reads the same as one not passed.
     */
    private boolean idcardAudit;
    /**
     * Null when absent; getMatchMaking().getSex() then throws a NullPointerException, so check it
     * before reading the buyer's sex or birthday.
     */
    private MatchMakingBean matchMaking;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public String getTicketTitle() {
        return ticketTitle;
    }

    public void setTicketTitle(String ticketTitle) {
        this.ticketTitle = ticketTitle;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getPartyTitle() {
        return partyTitle;
    }

    public void setPartyTitle(String partyTitle) {
        this.partyTitle = partyTitle;
    }

    public String getPartyPoster() {
        return partyPoster;
    }

    public void setPartyPoster(String partyPoster) {
        this.partyPoster = partyPoster;
    }

    public String getActivityTimeTips() {
        return activityTimeTips;
    }

    public void setActivityTimeTips(String activityTimeTips) {
        this.activityTimeTips = activityTimeTips;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTrafficGuide() {
        return trafficGuide;
    }

    public void setTrafficGuide(String trafficGuide) {
        this.trafficGuide = trafficGuide;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isIdcardAudit() {
        return idcardAudit;
    }

    public void setIdcardAudit(boolean idcardAudit) {
        this.idcardAudit = idcardAudit;
    }

    public MatchMakingBean getMatchMaking() {
        return matchMaking;
    }

    public void setMatchMaking(MatchMakingBean matchMaking) {
        this.matchMaking = matchMaking;
    }

    /**
     * The buyer's sex (1 male, 0 female) and birthday (epoch seconds).
     */
    public static class MatchMakingBean implements Serializable {
        /**
         * The unset default 0 is itself a meaningful value, so a sex never sent cannot be told
         * apart from one sent as 0.
         */
        private int sex;
        /**
         * To build a java.util.Date, multiply by 1000: 86400 seconds becomes 86,400,000
         * milliseconds, one day after the epoch; an unset birthday reads 0, the epoch itself.
         */
        private long birthday;

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public long getBirthday() {
            return birthday;
        }

        public void setBirthday(long birthday) {
            this.birthday = birthday;
        }
    }
}
