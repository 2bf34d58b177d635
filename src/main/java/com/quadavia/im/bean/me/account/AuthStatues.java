/*
 * Holds an int named applied and an optional nested record whose fields are long timestamps, int
 * codes and ids, and text strings, each read and written directly by its accessor. Nothing is
 * validated or derived, and no value is copied on the way in or out.
 */
package com.quadavia.im.bean.me.account;

public class AuthStatues {

    /**
     * Defaults to 0 when never set, so 0 cannot be told apart from a missing value.
     */
    private int applied;
    /**
     * Null until setRecord is called, so callers must check it before reading any of its fields.
     */
    private RecordBean record;

    public int getApplied() {
        return applied;
    }

    /**
     * Returns the stored reference itself, so edits made to the returned record change this object
     * too.
     */
    public RecordBean getRecord() {
        return record;
    }

    public void setApplied(int applied) {
        this.applied = applied;
    }

    public void setRecord(RecordBean record) {
        this.record = record;
    }

    /**
     * Static nested class, so it can be built and filled without an outer AuthStatues instance.
     */
    public static class RecordBean {

        /**
         * Kept as long, like passTime, unlike the int status fields, so values above the int limit
         * of 2,147,483,647 fit.
         */
        private long createTime;
        private String realName;
        private int status;
        private int verifyType;
        private String avatarUrl;
        /**
         * Stored as a String, so the value is kept exactly as given, leading zeros and letters
         * included.
         */
        private String idCardNo;
        private String idcardFrontUrl;
        private String idcardBackUrl;
        private String realTimePhotoUrl;
        private String remark;
        /**
         * An int here, so 0 is both the default and the value seen when the id was never set.
         */
        private int userId;
        private long passTime;

        public long getCreateTime() {
            return createTime;
        }

        public String getRealName() {
            return realName;
        }

        public int getStatus() {
            return status;
        }

        public int getVerifyType() {
            return verifyType;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getIdCardNo() {
            return idCardNo;
        }

        public String getIdcardFrontUrl() {
            return idcardFrontUrl;
        }

        public String getIdcardBackUrl() {
            return idcardBackUrl;
        }

        public String getRealTimePhotoUrl() {
            return realTimePhotoUrl;
        }

        public String getRemark() {
            return remark;
        }

        public int getUserId() {
            return userId;
        }

        public long getPassTime() {
            return passTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setVerifyType(int verifyType) {
            this.verifyType = verifyType;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public void setIdcardFrontUrl(String idcardFrontUrl) {
            this.idcardFrontUrl = idcardFrontUrl;
        }

        public void setIdcardBackUrl(String idcardBackUrl) {
            this.idcardBackUrl = idcardBackUrl;
        }

        public void setRealTimePhotoUrl(String realTimePhotoUrl) {
            this.realTimePhotoUrl = realTimePhotoUrl;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setPassTime(long passTime) {
            this.passTime = passTime;
        }
    }
}
