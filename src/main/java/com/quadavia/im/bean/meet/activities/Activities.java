/*
 * Maps one list response of activities onto mutable beans: Activities holds a CountsBean and a
 * list of ListBean, and each ListBean nests a BodyBean, a BuyerOrderBean, a list of TicketsBean, a
 * CountBean and a LoginUserOutLineBean. Each class has only the implicit no-argument constructor
 * plus plain getters and setters, so the objects are filled field by field after creation. Setters
 * store values without checks, and fields that are never set keep Java defaults: 0 for numbers,
 * false for booleans and null for objects and lists. Any reader going into a nested part must
 * therefore handle null at each step.
 */
package com.quadavia.im.bean.meet.activities;

import java.io.Serializable;
import java.util.List;

/**
 * 活动列表
 * <p>
 * One page of activities (parties) and the counts per state. The JSON keys are the property names
 * below. Every object is Serializable, because a single activity is handed between screens as the
 * "data" extra.
 */
public class Activities implements Serializable {

    /**
     * counts (object): 各状态活动数量 ,
     * list (Array[object]): 活动列表 ,
     */

    private CountsBean counts;
    /**
     * Remains null until setList runs; code that iterates the page must check for null first,
     * since nothing here replaces a missing list with an empty one.
     */
    private List<ListBean> list;

    /**
     * Returns null when no counts were set, so a caller reading getCounts().getTotal() must guard
     * against a NullPointerException.
     */
    public CountsBean getCounts() {
        return counts;
    }

    public void setCounts(CountsBean counts) {
        this.counts = counts;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through the result
     * changes this page in place.
     */
    public List<ListBean> getList() {
        return list;
    }

    /**
     * Keeps the caller's reference; later changes the caller makes to that list show through
     * getList.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Counts per state, shown beside the filter tabs. A missing count reads 0.
     */
    public static class CountsBean implements Serializable {
        /**
         * counts.total (int): 全部 ,
         * counts.normal (int): 进行中 ,
         * counts.finish (int): 已结束 ,
         * counts.paused (int): 已暂停 ,
         */

        private int total;
        /**
         * The per-state counts are stored independently of total and nothing checks that they add
         * up: total 10 with normal 4, finish 5 and paused 0 is kept exactly as set.
         */
        private int normal;
        private int finish;
        private int paused;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getNormal() {
            return normal;
        }

        public void setNormal(int normal) {
            this.normal = normal;
        }

        public int getFinish() {
            return finish;
        }

        public void setFinish(int finish) {
            this.finish = finish;
        }

        public int getPaused() {
            return paused;
        }

        public void setPaused(int paused) {
            this.paused = paused;
        }
    }

    /**
     * One activity.
     */
    public static class ListBean implements Serializable {
        /**
         * id (int): 活动id ,
         * status (int): 状态 -5 待审核，-4 审核不通过，-1 尚未开始，0 已暂停，1 进行中，2 已结束 ,
         * allowSignUp (boolean): 是否允许报名 ,
         * partyBegin (long): 开始时间（秒） ,
         * partyEnd (long): 结束时间（秒） ,
         * cityName (string): 城市 ,
         * siteUrl (string): 活动详情页地址 ,
         * activityTimeTips (string): 活动时间说明 ,
         * promoteCommission (int): 分享赚佣后可获佣金 ,
         * body (object): 活动内容 ,
         * buyerOrder (object): 当前用户的订单，未报名时为空 ,
         * tickets (Array[object]): 门票 ,
         * count (object): 报名与签到人数 ,
         * loginUserOutLine (object): 当前用户的钱包 ,
         */

        private int id;
        /**
         * Any int is accepted, so codes outside the listed set pass through; because an unset
         * field also reads 0, a status never filled cannot be told apart from a status sent as 0.
         */
        private int status;
        /**
         * Defaults to false, so an activity whose flag was never set reads as closed to sign-up.
         */
        private boolean allowSignUp;
        /**
         * Begin and end are unrelated longs: nothing enforces begin before end, and a span is end
         * minus begin, e.g. 7200 - 3600 = 3600 seconds.
         */
        private long partyBegin;
        private long partyEnd;
        private String cityName;
        private String siteUrl;
        private String activityTimeTips;
        /**
         * Stored as a plain int; 0 is both the default and a possible real value.
         */
        private int promoteCommission;
        private BodyBean body;
        private BuyerOrderBean buyerOrder;
        /**
         * Java serialization of a ListBean only succeeds if the concrete list assigned here is
         * itself Serializable; the List type does not promise that, while java.util.ArrayList
         * does.
         */
        private List<TicketsBean> tickets;
        /**
         * Null until set, so enrollment figures need a null check on getCount() before use.
         */
        private CountBean count;
        /**
         * Null until set; getLoginUserOutLine().getBalance() fails with a NullPointerException if
         * the wallet object was never filled.
         */
        private LoginUserOutLineBean loginUserOutLine;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isAllowSignUp() {
            return allowSignUp;
        }

        public void setAllowSignUp(boolean allowSignUp) {
            this.allowSignUp = allowSignUp;
        }

        public long getPartyBegin() {
            return partyBegin;
        }

        public void setPartyBegin(long partyBegin) {
            this.partyBegin = partyBegin;
        }

        public long getPartyEnd() {
            return partyEnd;
        }

        public void setPartyEnd(long partyEnd) {
            this.partyEnd = partyEnd;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public String getActivityTimeTips() {
            return activityTimeTips;
        }

        public void setActivityTimeTips(String activityTimeTips) {
            this.activityTimeTips = activityTimeTips;
        }

        public int getPromoteCommission() {
            return promoteCommission;
        }

        public void setPromoteCommission(int promoteCommission) {
            this.promoteCommission = promoteCommission;
        }

        public BodyBean getBody() {
            return body;
        }

        public void setBody(BodyBean body) {
            this.body = body;
        }

        /**
         * Null when the current user has no order for this activity.
         */
        public BuyerOrderBean getBuyerOrder() {
            return buyerOrder;
        }

        public void setBuyerOrder(BuyerOrderBean buyerOrder) {
            this.buyerOrder = buyerOrder;
        }

        /**
         * Returns the stored list reference, so edits through it alter this activity's tickets
         * directly.
         */
        public List<TicketsBean> getTickets() {
            return tickets;
        }

        public void setTickets(List<TicketsBean> tickets) {
            this.tickets = tickets;
        }

        public CountBean getCount() {
            return count;
        }

        public void setCount(CountBean count) {
            this.count = count;
        }

        public LoginUserOutLineBean getLoginUserOutLine() {
            return loginUserOutLine;
        }

        public void setLoginUserOutLine(LoginUserOutLineBean loginUserOutLine) {
            this.loginUserOutLine = loginUserOutLine;
        }

        /**
         * Like every class in this file, BodyBean declares no serialVersionUID, so the JVM derives
         * one from the class shape; adding or removing a field changes it, and objects serialized
         * before the change then fail to read back with InvalidClassException.
         */
        public static class BodyBean implements Serializable {
            /**
             * body.title (string): 活动名称 ,
             * body.poster (string): 海报地址 ,
             * body.partyId (int): 活动id ,
             * body.contactUserId (int): 联系人用户id ,
             */

            private String title;
            private String poster;
            /**
             * Holds the activity id a second time; setting ListBean.id leaves partyId unchanged,
             * so the two can differ if only one is updated.
             */
            private int partyId;
            private int contactUserId;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getPoster() {
                return poster;
            }

            public void setPoster(String poster) {
                this.poster = poster;
            }

            public int getPartyId() {
                return partyId;
            }

            public void setPartyId(int partyId) {
                this.partyId = partyId;
            }

            public int getContactUserId() {
                return contactUserId;
            }

            public void setContactUserId(int contactUserId) {
                this.contactUserId = contactUserId;
            }
        }

        /**
         * Its status is separate from ListBean.status: one describes the user's order, the other
         * the activity, and changing either leaves the other as it was.
         */
        public static class BuyerOrderBean implements Serializable {
            /**
             * buyerOrder.orderId (int): 订单id ,
             * buyerOrder.status (int): 订单状态，-9 待付款 ,
             * buyerOrder.checkInStatus (int): 签到状态，1 已签到 ,
             * buyerOrder.buyerRealName (string): 报名人真实姓名 ,
             */

            private int orderId;
            private int status;
            /**
             * An int rather than a boolean, so codes beyond the one listed are kept as sent; an
             * unset value reads 0.
             */
            private int checkInStatus;
            private String buyerRealName;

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

            public int getCheckInStatus() {
                return checkInStatus;
            }

            public void setCheckInStatus(int checkInStatus) {
                this.checkInStatus = checkInStatus;
            }

            public String getBuyerRealName() {
                return buyerRealName;
            }

            public void setBuyerRealName(String buyerRealName) {
                this.buyerRealName = buyerRealName;
            }
        }

        /**
         * One entry of ListBean.tickets; an instance holds no link back to its activity, so only
         * ticketId identifies it.
         */
        public static class TicketsBean implements Serializable {
            /**
             * tickets.ticketId (int): 门票id ,
             * tickets.title (string): 门票名称 ,
             * tickets.price (double): 价格（元） ,
             * tickets.limitations (string): 购买条件 ,
             * tickets.canBuy (boolean): 当前用户是否可购买 ,
             * tickets.needVerify (boolean): 是否需要实名认证 ,
             */

            private int ticketId;
            private String title;
            private double price;
            private String limitations;
            /**
             * Both flags default to false: an unset canBuy reads as not buyable, and an unset
             * needVerify reads as needing no real-name check.
             */
            private boolean canBuy;
            private boolean needVerify;

            public int getTicketId() {
                return ticketId;
            }

            public void setTicketId(int ticketId) {
                this.ticketId = ticketId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public double getPrice() {
                return price;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public String getLimitations() {
                return limitations;
            }

            public void setLimitations(String limitations) {
                this.limitations = limitations;
            }

            public boolean isCanBuy() {
                return canBuy;
            }

            public void setCanBuy(boolean canBuy) {
                this.canBuy = canBuy;
            }

            public boolean isNeedVerify() {
                return needVerify;
            }

            public void setNeedVerify(boolean needVerify) {
                this.needVerify = needVerify;
            }
        }

        /**
         * Real and virtual enrollment are kept as two numbers and nothing here combines them; with
         * 12 real and 30 virtual, any figure of 42 must be summed by the caller.
         */
        public static class CountBean implements Serializable {
            /**
             * count.realEnrollment (int): 实际报名人数 ,
             * count.virtualEnrollment (int): 虚拟报名人数 ,
             * count.totalCheckIn (int): 已签到人数 ,
             * count.invitedByMyself (int): 我邀请的人数 ,
             * count.newInviteUserCount (int): 新增邀请人数 ,
             */

            private int realEnrollment;
            private int virtualEnrollment;
            private int totalCheckIn;
            private int invitedByMyself;
            /**
             * Separate from invitedByMyself; setting one never updates the other.
             */
            private int newInviteUserCount;

            public int getRealEnrollment() {
                return realEnrollment;
            }

            public void setRealEnrollment(int realEnrollment) {
                this.realEnrollment = realEnrollment;
            }

            public int getVirtualEnrollment() {
                return virtualEnrollment;
            }

            public void setVirtualEnrollment(int virtualEnrollment) {
                this.virtualEnrollment = virtualEnrollment;
            }

            public int getTotalCheckIn() {
                return totalCheckIn;
            }

            public void setTotalCheckIn(int totalCheckIn) {
                this.totalCheckIn = totalCheckIn;
            }

            public int getInvitedByMyself() {
                return invitedByMyself;
            }

            public void setInvitedByMyself(int invitedByMyself) {
                this.invitedByMyself = invitedByMyself;
            }

            public int getNewInviteUserCount() {
                return newInviteUserCount;
            }

            public void setNewInviteUserCount(int newInviteUserCount) {
                this.newInviteUserCount = newInviteUserCount;
            }
        }

        /**
         * Holds only the wallet balance; a never-set balance reads 0.0, the same as an empty
         * wallet.
         */
        public static class LoginUserOutLineBean implements Serializable {
            /**
             * loginUserOutLine.balance (double): 钱包余额（元） ,
             */

            private double balance;

            public double getBalance() {
                return balance;
            }

            /**
             * Stores any double, negative values included, without checks.
             */
            public void setBalance(double balance) {
                this.balance = balance;
            }
        }
    }
}
