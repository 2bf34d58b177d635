/*
 * Holds a list of entries together with a fixed set of per-status tallies, all as plain mutable
 * fields. The outer object owns two references: countMap, whose five slots each carry a count,
 * key, name and status, and list, whose entries each carry user, chat-room, review and payment
 * values plus their own list of log entries. Every getter hands back the stored reference and
 * every setter stores the caller's reference, so no copies are made at any level. Nothing is
 * derived or validated; unset object fields stay null, ints 0 and booleans false.
 */
package com.quadavia.im.bean.meet;

import java.util.List;

public class DateOrderBean {

    /**
     * Null until setCountMap is called, so reading a slot means checking both this field and the
     * slot itself for null.
     */
    private CountMapBean countMap;
    /**
     * Null rather than empty when never set, so loops over getList() need a null check first.
     */
    private List<ListBean> list;

    public CountMapBean getCountMap() {
        return countMap;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setCountMap(CountMapBean countMap) {
        this.countMap = countMap;
    }

    /**
     * Keeps the caller's list itself; later adds or removals made through either reference are
     * seen by both.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * A fixed set of five named slots rather than a map, so adding a status means adding a field,
     * two accessors and a nested class here.
     */
    public static class CountMapBean {

        /**
         * Each slot has its own type even though all five share the same four fields, so a
         * StatusNewBean cannot be passed where a StatusDenyBean is expected.
         */
        private StatusNewBean status_new;
        private StatusDenyBean status_deny;
        private StatusFailBean status_fail;
        private StatusSuccessBean status_success;
        private StatusNormalBean status_normal;

        /**
         * Returns null for a slot that was never set, which callers must treat differently from a
         * slot whose count is 0.
         */
        public StatusNewBean getStatus_new() {
            return status_new;
        }

        public StatusDenyBean getStatus_deny() {
            return status_deny;
        }

        public StatusFailBean getStatus_fail() {
            return status_fail;
        }

        public StatusSuccessBean getStatus_success() {
            return status_success;
        }

        public StatusNormalBean getStatus_normal() {
            return status_normal;
        }

        public void setStatus_new(StatusNewBean status_new) {
            this.status_new = status_new;
        }

        public void setStatus_deny(StatusDenyBean status_deny) {
            this.status_deny = status_deny;
        }

        public void setStatus_fail(StatusFailBean status_fail) {
            this.status_fail = status_fail;
        }

        public void setStatus_success(StatusSuccessBean status_success) {
            this.status_success = status_success;
        }

        public void setStatus_normal(StatusNormalBean status_normal) {
            this.status_normal = status_normal;
        }

        /**
         * Same four fields as the other four slot classes; a change to one shape has to be copied
         * to the others by hand to keep them matching.
         */
        public static class StatusNewBean {

            /**
             * Defaults to 0, so a slot that exists but carries no count reads as 0.
             */
            private int count;
            private String key;
            private String name;
            /**
             * An int code kept beside the String key; nothing here checks that the two agree.
             */
            private int status;

            public int getCount() {
                return count;
            }

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public int getStatus() {
                return status;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }

        /**
         * Same shape as StatusNewBean, used only for the status_deny slot.
         */
        public static class StatusDenyBean {

            private int count;
            private String key;
            private String name;
            private int status;

            public int getCount() {
                return count;
            }

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public int getStatus() {
                return status;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }

        /**
         * Same shape as StatusNewBean, used only for the status_fail slot.
         */
        public static class StatusFailBean {

            private int count;
            private String key;
            private String name;
            private int status;

            public int getCount() {
                return count;
            }

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public int getStatus() {
                return status;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }

        /**
         * Same shape as StatusNewBean, used only for the status_success slot.
         */
        public static class StatusSuccessBean {

            private int count;
            private String key;
            private String name;
            private int status;

            public int getCount() {
                return count;
            }

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public int getStatus() {
                return status;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }

        /**
         * Same shape as StatusNewBean, used only for the status_normal slot.
         */
        public static class StatusNormalBean {

            private int count;
            private String key;
            private String name;
            private int status;

            public int getCount() {
                return count;
            }

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public int getStatus() {
                return status;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }

    /**
     * One entry of the outer list; every field is a flat value except logs, which nests a further
     * list.
     */
    public static class ListBean {

        private String applyUserAvatar;
        /**
         * Two independent booleans, both false by default, so an entry that never had them set
         * reads as false for each.
         */
        private boolean chatRoomCreateResult;
        private boolean chatRoomDismiss;
        /**
         * int ids default to 0, so 0 here also stands for no value having been set.
         */
        private int chatRoomId;
        private int examineByUserId;
        /**
         * The time-like fields examineDate, finishTime, applyTime and distributeTime are int,
         * while LogsBean.createTime is long; an int caps at 2,147,483,647, so larger values do not
         * fit here.
         */
        private int examineDate;
        private String examineReason;
        private int examineStatus;
        private String examineUserNickName;
        private int id;
        private int moneyType;
        private int orderStatus;
        /**
         * Plain int with no unit or scale applied in this class.
         */
        private int payAmount;
        private int recipientUserId;
        private int serviceUserId;
        private String targetUserAvatar;
        private String targetUserNickName;
        private int finishTime;
        private String title;

        private int applyTime;
        private int applyUserId;
        private String applyUserNickName;
        private int contractorUID;
        private int distributeTime;
        private int serviceStatus;
        private String serviceUserNickName;
        private boolean waitingDistribute;
        /**
         * Null until setLogs is called; each element is a LogsBean, which in turn holds its own
         * list of attachment strings.
         */
        private List<LogsBean> logs;

        public int getApplyTime() {
            return applyTime;
        }

        public String getApplyUserAvatar() {
            return applyUserAvatar;
        }

        public int getApplyUserId() {
            return applyUserId;
        }

        public String getApplyUserNickName() {
            return applyUserNickName;
        }

        public int getChatRoomId() {
            return chatRoomId;
        }

        public int getContractorUID() {
            return contractorUID;
        }

        public int getDistributeTime() {
            return distributeTime;
        }

        public int getExamineByUserId() {
            return examineByUserId;
        }

        public int getExamineDate() {
            return examineDate;
        }

        public String getExamineReason() {
            return examineReason;
        }

        public int getExamineStatus() {
            return examineStatus;
        }

        public String getExamineUserNickName() {
            return examineUserNickName;
        }

        public int getFinishTime() {
            return finishTime;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns the live list reference, not a copy, so changes made by the caller alter this
         * entry.
         */
        public List<LogsBean> getLogs() {
            return logs;
        }

        public int getMoneyType() {
            return moneyType;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public int getPayAmount() {
            return payAmount;
        }

        public int getRecipientUserId() {
            return recipientUserId;
        }

        public int getServiceStatus() {
            return serviceStatus;
        }

        public int getServiceUserId() {
            return serviceUserId;
        }

        public String getServiceUserNickName() {
            return serviceUserNickName;
        }

        public String getTargetUserAvatar() {
            return targetUserAvatar;
        }

        public String getTargetUserNickName() {
            return targetUserNickName;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Boolean getters use the is prefix while the other accessors use get, following the
         * JavaBeans naming for boolean properties.
         */
        public boolean isChatRoomCreateResult() {
            return chatRoomCreateResult;
        }

        public boolean isChatRoomDismiss() {
            return chatRoomDismiss;
        }

        public boolean isWaitingDistribute() {
            return waitingDistribute;
        }

        public void setApplyTime(int applyTime) {
            this.applyTime = applyTime;
        }

        public void setApplyUserAvatar(String applyUserAvatar) {
            this.applyUserAvatar = applyUserAvatar;
        }

        public void setApplyUserId(int applyUserId) {
            this.applyUserId = applyUserId;
        }

        public void setApplyUserNickName(String applyUserNickName) {
            this.applyUserNickName = applyUserNickName;
        }

        public void setChatRoomCreateResult(boolean chatRoomCreateResult) {
            this.chatRoomCreateResult = chatRoomCreateResult;
        }

        public void setChatRoomDismiss(boolean chatRoomDismiss) {
            this.chatRoomDismiss = chatRoomDismiss;
        }

        public void setChatRoomId(int chatRoomId) {
            this.chatRoomId = chatRoomId;
        }

        public void setContractorUID(int contractorUID) {
            this.contractorUID = contractorUID;
        }

        public void setDistributeTime(int distributeTime) {
            this.distributeTime = distributeTime;
        }

        public void setExamineByUserId(int examineByUserId) {
            this.examineByUserId = examineByUserId;
        }

        public void setExamineDate(int examineDate) {
            this.examineDate = examineDate;
        }

        public void setExamineReason(String examineReason) {
            this.examineReason = examineReason;
        }

        public void setExamineStatus(int examineStatus) {
            this.examineStatus = examineStatus;
        }

        public void setExamineUserNickName(String examineUserNickName) {
            this.examineUserNickName = examineUserNickName;
        }

        public void setFinishTime(int finishTime) {
            this.finishTime = finishTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLogs(List<LogsBean> logs) {
            this.logs = logs;
        }

        public void setMoneyType(int moneyType) {
            this.moneyType = moneyType;
        }

        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        public void setPayAmount(int payAmount) {
            this.payAmount = payAmount;
        }

        public void setRecipientUserId(int recipientUserId) {
            this.recipientUserId = recipientUserId;
        }

        public void setServiceStatus(int serviceStatus) {
            this.serviceStatus = serviceStatus;
        }

        public void setServiceUserId(int serviceUserId) {
            this.serviceUserId = serviceUserId;
        }

        public void setServiceUserNickName(String serviceUserNickName) {
            this.serviceUserNickName = serviceUserNickName;
        }

        public void setTargetUserAvatar(String targetUserAvatar) {
            this.targetUserAvatar = targetUserAvatar;
        }

        public void setTargetUserNickName(String targetUserNickName) {
            this.targetUserNickName = targetUserNickName;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWaitingDistribute(boolean waitingDistribute) {
            this.waitingDistribute = waitingDistribute;
        }

        /**
         * Static nested class with no reference back to its ListBean, so the same log object could
         * sit in more than one list.
         */
        public static class LogsBean {

            /**
             * long here, unlike the int time fields of ListBean, so values above 2,147,483,647 are
             * kept intact.
             */
            private long createTime;
            private int id;
            /**
             * Nothing in this class ties this value to the id of the ListBean that holds the log.
             */
            private int onlineDateId;
            private String remark;
            private String title;
            private int type;
            private int userId;
            private String userNickName;
            /**
             * Null when never set; elements are plain strings with no format check.
             */
            private List<String> attachments;
            /**
             * Defaults to false; isServiceLog reads it and setServiceLog writes it, with no other
             * effect.
             */
            private boolean serviceLog;

            public List<String> getAttachments() {
                return attachments;
            }

            public long getCreateTime() {
                return createTime;
            }

            public int getId() {
                return id;
            }

            public int getOnlineDateId() {
                return onlineDateId;
            }

            public String getRemark() {
                return remark;
            }

            public String getTitle() {
                return title;
            }

            public int getType() {
                return type;
            }

            public int getUserId() {
                return userId;
            }

            public String getUserNickName() {
                return userNickName;
            }

            public boolean isServiceLog() {
                return serviceLog;
            }

            public void setAttachments(List<String> attachments) {
                this.attachments = attachments;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setOnlineDateId(int onlineDateId) {
                this.onlineDateId = onlineDateId;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setServiceLog(boolean serviceLog) {
                this.serviceLog = serviceLog;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public void setUserNickName(String userNickName) {
                this.userNickName = userNickName;
            }
        }
    }
}
