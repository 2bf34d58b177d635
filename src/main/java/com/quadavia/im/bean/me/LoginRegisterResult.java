/*
 * Holds the account data of a login or registration result: a token and its expiry, user identity,
 * counts and flags, a nested Login record and a PrivacySetting. It implements Serializable, so the
 * whole object, nested Login included, can be written with Java serialization. Every field has a
 * plain getter and setter, with no validation and no derived values.
 */
package com.quadavia.im.bean.me;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization walks every non-null field, so login and settings must be Serializable too.
 * Login is, and a settings value whose class is not would make writing fail with
 * NotSerializableException.
 */
public class LoginRegisterResult implements Serializable {

    private String access_token;
    private int expires_in;
    private Login login;
    private String myInviteCode;

    /**
     * fastjson reads and writes this field under the key "nickname" instead of the Java field name
     * nickName.
     */
    @JSONField(name = "nickname")
    private String nickName;
    private String password;
    private int payPassword;
    private int status;
    private String telephone;
    private String userId;
    /**
     * role and settings stay null when absent, while the int and boolean fields fall back to 0 and
     * false. A missing value therefore cannot be told apart from a real zero or false.
     */
    private List<Integer> role;
    private PrivacySetting settings;
    private int friendCount;
    private boolean dataCompleted;
    private String areaCode;


    public String getAccess_token() {
        return access_token;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public Login getLogin() {
        return login;
    }

    public String getMyInviteCode() {
        return myInviteCode;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassword() {
        return password;
    }

    public int getPayPassword() {
        return payPassword;
    }

    public List<Integer> getRole() {
        return role;
    }

    public PrivacySetting getSettings() {
        return settings;
    }

    public int getStatus() {
        return status;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Uses the is prefix, so bean-style mappers see this property as dataCompleted.
     */
    public boolean isDataCompleted() {
        return dataCompleted;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setDataCompleted(boolean dataCompleted) {
        this.dataCompleted = dataCompleted;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    public void setMyInviteCode(String myInviteCode) {
        this.myInviteCode = myInviteCode;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPayPassword(int payPassword) {
        this.payPassword = payPassword;
    }

    public void setRole(List<Integer> role) {
        this.role = role;
    }

    public void setSettings(PrivacySetting settings) {
        this.settings = settings;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Holds device and session details attached to the result. loginTime and offlineTime are
     * longs, while latitude and longitude stay as strings with no parsing.
     */
    public static class Login implements Serializable{

        private String serial;
        private long loginTime;
        private String latitude;
        private String longitude;
        private String model;
        private String osVersion;
        private long offlineTime;
        /**
         * Kept as an int with no range check, so any number given is stored as is.
         */
        private int isFirstLogin;

        public int getIsFirstLogin() {
            return isFirstLogin;
        }

        public String getLatitude() {
            return latitude;
        }

        public long getLoginTime() {
            return loginTime;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getModel() {
            return model;
        }

        public long getOfflineTime() {
            return offlineTime;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getSerial() {
            return serial;
        }

        public void setIsFirstLogin(int isFirstLogin) {
            this.isFirstLogin = isFirstLogin;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLoginTime(long loginTime) {
            this.loginTime = loginTime;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setOfflineTime(long offlineTime) {
            this.offlineTime = offlineTime;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }
    }

}
