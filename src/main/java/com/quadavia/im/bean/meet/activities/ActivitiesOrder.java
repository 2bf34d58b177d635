/*
 * Holds one response of activity orders as a plain serializable object tree: an ActivitiesOrder
 * carries a counts summary, a settlement summary and a list of order rows, and each row may carry
 * a nested matchmaking profile of its user. Nothing here computes or checks anything; each setter
 * stores the value it receives and each getter returns the stored value, so whatever fills the
 * object, by setters or by name-based mapping onto the fields, decides its content. Fields left
 * unset keep Java defaults: 0 for numbers, false for booleans, and null for strings, lists and
 * nested beans. Every nested type implements Serializable so the whole tree can be serialized
 * together.
 */
package com.quadavia.im.bean.meet.activities;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */

public class ActivitiesOrder implements Serializable {
    
    /**
     * counts (object): 订单数量统计 ,
     * list (Array[object]): 订单列表 ,
     * settle (object): 订单结算 ,
     */
    
    private CountsBean counts;
    /**
     * Settlement totals for the order set; null until set, so callers must check it before reading
     * its money fields.
     */
    private SettleBean settle;
    /**
     * Order rows in the order received; the reference is stored as is, so an empty list and null
     * are different states a caller must both handle. For serialization the concrete list must
     * itself be serializable, as ArrayList is, because List is only an interface.
     */
    private List<ListBean> list;
    
    /**
     * Returns the summary object itself, so changes made through it show up in this order set.
     */
    public CountsBean getCounts() {
        return counts;
    }
    
    /**
     * Returns the stored list itself, not a copy: adding or removing rows through it changes this
     * object, and it is null when no list was set or mapped.
     */
    public List<ListBean> getList() {
        return list;
    }
    
    /**
     * Returns null when no settlement data was set; no default instance is ever created here.
     */
    public SettleBean getSettle() {
        return settle;
    }
    
    /**
     * Replaces the summary reference; passing null clears it, and nothing ties the counts to the
     * rows in the list.
     */
    public void setCounts(CountsBean counts) {
        this.counts = counts;
    }
    
    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list are seen
     * here too.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }
    
    /**
     * Accepts null; nothing recomputes settlement from the order rows, so the two agree only if
     * whoever fills them supplies matching data.
     */
    public void setSettle(SettleBean settle) {
        this.settle = settle;
    }
    
    /**
     * Headcount summary for an activity's orders. The four ints are held independently: nothing
     * enforces total equal to male plus female or checkIn at most total, so with male 3 and female
     * 2 set, getTotal still returns 0 until setTotal is called.
     */
    public static class CountsBean implements Serializable {
        /**
         * counts.checkIn (int): 已签到人数 ,
         * counts.female (int): 女嘉宾数 ,
         * counts.male (int): 男嘉宾数 ,
         * counts.total (int): 总数 ,
         */
        
        private int checkIn;
        /**
         * Each count defaults to 0, so a zero can mean a real zero or a value that was never
         * supplied; an int allows at most 2,147,483,647.
         */
        private int female;
        private int male;
        private int total;
        
        /**
         * The getters return the stored counts unchanged; none derives a value from the others.
         */
        public int getCheckIn() {
            return checkIn;
        }
        
        public int getFemale() {
            return female;
        }
        
        public int getMale() {
            return male;
        }
        
        public int getTotal() {
            return total;
        }
        
        public void setCheckIn(int checkIn) {
            this.checkIn = checkIn;
        }
        
        public void setFemale(int female) {
            this.female = female;
        }
        
        public void setMale(int male) {
            this.male = male;
        }
        
        /**
         * Stored as given, even when it is smaller than male plus female.
         */
        public void setTotal(int total) {
            this.total = total;
        }
    }
    
    /**
     * Settlement summary for the order set, mixing int counts with float amounts that the block
     * comment below gives in yuan. The setters store each value with no rounding or range check.
     */
    public static class SettleBean implements Serializable {
        
        /**
         * settle.cancelCoun (int): 取消订单数量 ,
         * settle.promoteCommission (int): 分享赚佣后可获佣金 ,
         * settle.settleCount (int): 已核销订单数量 ,
         * settle.settleMoney (float): 可提现金额(元) ,
         * settle.settleStatus (int): 结算状态 ,
         * settle.totalCount (int): 总订单数量 ,
         * settle.totalMoney (float): 订单总金额(元) ,
         */
        
        private int cancelCoun;
        /**
         * These field names follow the key names listed above letter for letter, including
         * cancelCoun, so a name-based mapper fills a field only when its name matches the key
         * exactly; a renamed field would stay at its default.
         */
        private int promoteCommission;
        private int settleCount;
        /**
         * A float keeps about seven significant decimal digits, so an amount such as 123456.78 is
         * held as 123456.78125, the nearest float, and display code has to round it to two
         * decimals.
         */
        private float settleMoney;
        /**
         * Held as a raw int code; no constants or checks here limit which values it takes.
         */
        private int settleStatus;
        private int totalCount;
        /**
         * Stored independently of settleMoney and the counts; nothing here derives one from
         * another.
         */
        private float totalMoney;
        
        public int getCancelCoun() {
            return cancelCoun;
        }
        
        public int getPromoteCommission() {
            return promoteCommission;
        }
        
        public int getSettleCount() {
            return settleCount;
        }
        
        /**
         * Returns the float as stored; widening it to double keeps the binary error, so 0.1f
         * becomes 0.10000000149011612.
         */
        public float getSettleMoney() {
            return settleMoney;
        }
        
        public int getSettleStatus() {
            return settleStatus;
        }
        
        public int getTotalCount() {
            return totalCount;
        }
        
        public float getTotalMoney() {
            return totalMoney;
        }
        
        public void setCancelCoun(int cancelCoun) {
            this.cancelCoun = cancelCoun;
        }
        
        /**
         * promoteCommission is an int while the money fields are float, so arithmetic mixing them
         * widens the int to float.
         */
        public void setPromoteCommission(int promoteCommission) {
            this.promoteCommission = promoteCommission;
        }
        
        public void setSettleCount(int settleCount) {
            this.settleCount = settleCount;
        }
        
        /**
         * No rounding is applied, so the value keeps whatever float rounding the caller's number
         * already had.
         */
        public void setSettleMoney(float settleMoney) {
            this.settleMoney = settleMoney;
        }
        
        public void setSettleStatus(int settleStatus) {
            this.settleStatus = settleStatus;
        }
        
        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }
        
        public void setTotalMoney(float totalMoney) {
            this.totalMoney = totalMoney;
        }
    }
    
    /**
     * One order row. Times are longs and the paid amount a double; this class fixes no unit for
     * the times and stores whatever the source sends. Beside its own scalars, each row may hold a
     * MatchMakingBean with the user's profile, which is null when absent.
     */
    public static class ListBean implements Serializable {
        
        /**
         * list.activityTimeTips (string): 活动时间提示 ,
         * list.allowRefund (bool): 当前是否允许退款 ,
         * list.buyerIdCardNo (string): 购买人身份证号 ,
         * list.buyerRealName (string): 购买人真实姓名 ,
         * list.canBuy (bool): 可购买票 ,
         * list.checkInStatus (int): 签到状态 ,
         * list.checkInTime(long)         check in time
         * list.cityName (string): 城市名称 ,
         * list.createTime (long): 下单时间 ,
         * list.forcedRefund (bool): 需要强制退款 ,
         * list.idNumber (string): 核销码 ,
         * list.location (string): 详细地点 ,
         * list.markStatus (int): 订单标识 ,
         * list.matchMaking (object): 用户信息 ,
         * list.money (double): 实付金额 ,
         * list.note (string): 包场备注 ,
         * list.orderId (int): 订单id ,
         * list.orderNo (string): 商户订单号 ,
         * list.partyBegin (long): 活动时间从 ,
         * list.partyEnd (long): 活动时间到 ,
         * list.partyId (int): 所属活动 ,
         * list.partyPoster (string): 封面图 ,
         * list.partyStatus (int): 活动状态 ,
         * list.partyTitle (string): 活动标题 ,
         * list.payStatus (int): 支付状态 ,
         * list.payTime (long): 支付时间 ,
         * list.payType (int): 支付方式 ,
         * list.phone (string): 联系电话 ,
         * list.realName (string): 联系人 ,
         * list.refundLimit (int): 退款限制 ,
         * list.refundReason (string): 退款原因 ,
         * list.refundTime (long): 退款时间 ,
         * list.regNumber (string): 登记号 ,
         * list.regionId (int): 区域id ,
         * list.remark (string): 备注 ,
         * list.status (int): 审核状态 ,
         * list.ticketId (int): 订单类型 -票id ,
         * list.ticketTitle (string): 订单类型 -票标题 ,
         * list.userId (int): 用户id ,
         * list.userNickName (string): 用户昵称 ,
         * list.verifyRemark (string): 审核备注 ,
         * list.verifyStatus (int): 核销状态 ,
         * list.verifyTime (long): 核销时间 ,
         */
        
        private String activityTimeTips;
        /**
         * The three booleans default to false, so an absent allowRefund reads the same as an
         * explicit false.
         */
        private boolean allowRefund;
        private String buyerIdCardNo;
        private String buyerRealName;
        private boolean canBuy;
        private int checkInStatus;
        /**
         * Defaults to 0 when no time was supplied, which callers cannot tell apart from a real
         * value of 0; the same holds for every long time field below.
         */
        private long checkInTime;
        private String cityName;
        private long createTime;
        private boolean forcedRefund;
        private String idNumber;
        private String location;
        private int markStatus;
        /**
         * Nested profile; null when the row has none, so getMatchMaking() must be null-checked
         * before its getters are called.
         */
        private MatchMakingBean matchMaking;
        /**
         * money is a double while the settlement amounts are float, so comparing them mixes
         * precisions: 0.1f widened to double does not equal 0.1.
         */
        private double money;
        private String note;
        /**
         * orderId and orderNo are stored separately and nothing here links or checks them against
         * each other.
         */
        private int orderId;
        private String orderNo;
        /**
         * partyBegin and partyEnd are stored separately with no check that the begin comes before
         * the end.
         */
        private long partyBegin;
        private long partyEnd;
        private int partyId;
        private String partyPoster;
        private int partyStatus;
        private String partyTitle;
        private int payStatus;
        private long payTime;
        private int payType;
        private String phone;
        private String realName;
        private int refundLimit;
        private String refundReason;
        private long refundTime;
        private String regNumber;
        private int regionId;
        private String remark;
        private int status;
        private int ticketId;
        private String ticketTitle;
        private int userId;
        private String userNickName;
        private String verifyRemark;
        private int verifyStatus;
        private long verifyTime;
        
        /**
         * The String getters return stored references and give null when the source omitted the
         * key.
         */
        public String getActivityTimeTips() {
            return activityTimeTips;
        }
        
        public String getBuyerIdCardNo() {
            return buyerIdCardNo;
        }
        
        public String getBuyerRealName() {
            return buyerRealName;
        }
        
        /**
         * checkInStatus, markStatus, partyStatus, payStatus, payType, status and verifyStatus are
         * raw int codes; this class defines no meaning or allowed range for any of them.
         */
        public int getCheckInStatus() {
            return checkInStatus;
        }
        
        public long getCheckInTime() {
            return checkInTime;
        }
        
        public String getCityName() {
            return cityName;
        }
        
        public long getCreateTime() {
            return createTime;
        }
        
        public String getIdNumber() {
            return idNumber;
        }
        
        public String getLocation() {
            return location;
        }
        
        public int getMarkStatus() {
            return markStatus;
        }
        
        /**
         * Returns the nested profile object itself, so edits made through it change this row.
         */
        public MatchMakingBean getMatchMaking() {
            return matchMaking;
        }
        
        public double getMoney() {
            return money;
        }
        
        public String getNote() {
            return note;
        }
        
        public int getOrderId() {
            return orderId;
        }
        
        public String getOrderNo() {
            return orderNo;
        }
        
        public long getPartyBegin() {
            return partyBegin;
        }
        
        public long getPartyEnd() {
            return partyEnd;
        }
        
        /**
         * A row holds only the activity and ticket ids and titles, not the activity or ticket
         * objects themselves.
         */
        public int getPartyId() {
            return partyId;
        }
        
        public String getPartyPoster() {
            return partyPoster;
        }
        
        public int getPartyStatus() {
            return partyStatus;
        }
        
        public String getPartyTitle() {
            return partyTitle;
        }
        
        public int getPayStatus() {
            return payStatus;
        }
        
        public long getPayTime() {
            return payTime;
        }
        
        public int getPayType() {
            return payType;
        }
        
        public String getPhone() {
            return phone;
        }
        
        public String getRealName() {
            return realName;
        }
        
        public int getRefundLimit() {
            return refundLimit;
        }
        
        public String getRefundReason() {
            return refundReason;
        }
        
        public long getRefundTime() {
            return refundTime;
        }
        
        public String getRegNumber() {
            return regNumber;
        }
        
        public int getRegionId() {
            return regionId;
        }
        
        public String getRemark() {
            return remark;
        }
        
        public int getStatus() {
            return status;
        }
        
        public int getTicketId() {
            return ticketId;
        }
        
        public String getTicketTitle() {
            return ticketTitle;
        }
        
        public int getUserId() {
            return userId;
        }
        
        public String getUserNickName() {
            return userNickName;
        }
        
        public String getVerifyRemark() {
            return verifyRemark;
        }
        
        public int getVerifyStatus() {
            return verifyStatus;
        }
        
        public long getVerifyTime() {
            return verifyTime;
        }
        
        /**
         * Boolean getters use the is prefix, so JavaBeans introspection exposes them as the
         * properties allowRefund, canBuy and forcedRefund.
         */
        public boolean isAllowRefund() {
            return allowRefund;
        }
        
        public boolean isCanBuy() {
            return canBuy;
        }
        
        public boolean isForcedRefund() {
            return forcedRefund;
        }
        
        /**
         * Setters assign without trimming or validation; an empty string stays empty and null
         * stays null.
         */
        public void setActivityTimeTips(String activityTimeTips) {
            this.activityTimeTips = activityTimeTips;
        }
        
        public void setAllowRefund(boolean allowRefund) {
            this.allowRefund = allowRefund;
        }
        
        public void setBuyerIdCardNo(String buyerIdCardNo) {
            this.buyerIdCardNo = buyerIdCardNo;
        }
        
        public void setBuyerRealName(String buyerRealName) {
            this.buyerRealName = buyerRealName;
        }
        
        public void setCanBuy(boolean canBuy) {
            this.canBuy = canBuy;
        }
        
        public void setCheckInStatus(int checkInStatus) {
            this.checkInStatus = checkInStatus;
        }
        
        public void setCheckInTime(long checkInTime) {
            this.checkInTime = checkInTime;
        }
        
        public void setCityName(String cityName) {
            this.cityName = cityName;
        }
        
        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
        
        public void setForcedRefund(boolean forcedRefund) {
            this.forcedRefund = forcedRefund;
        }
        
        public void setIdNumber(String idNumber) {
            this.idNumber = idNumber;
        }
        
        public void setLocation(String location) {
            this.location = location;
        }
        
        public void setMarkStatus(int markStatus) {
            this.markStatus = markStatus;
        }
        
        /**
         * Attaches or clears the profile; one instance attached to several rows would be shared,
         * and a change to it would show in all of them.
         */
        public void setMatchMaking(MatchMakingBean matchMaking) {
            this.matchMaking = matchMaking;
        }
        
        /**
         * No sign or scale check: a negative amount, or one with more than two decimals, is kept
         * as given.
         */
        public void setMoney(double money) {
            this.money = money;
        }
        
        public void setNote(String note) {
            this.note = note;
        }
        
        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }
        
        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }
        
        public void setPartyBegin(long partyBegin) {
            this.partyBegin = partyBegin;
        }
        
        public void setPartyEnd(long partyEnd) {
            this.partyEnd = partyEnd;
        }
        
        public void setPartyId(int partyId) {
            this.partyId = partyId;
        }
        
        public void setPartyPoster(String partyPoster) {
            this.partyPoster = partyPoster;
        }
        
        public void setPartyStatus(int partyStatus) {
            this.partyStatus = partyStatus;
        }
        
        public void setPartyTitle(String partyTitle) {
            this.partyTitle = partyTitle;
        }
        
        public void setPayStatus(int payStatus) {
            this.payStatus = payStatus;
        }
        
        public void setPayTime(long payTime) {
            this.payTime = payTime;
        }
        
        public void setPayType(int payType) {
            this.payType = payType;
        }
        
        public void setPhone(String phone) {
            this.phone = phone;
        }
        
        public void setRealName(String realName) {
            this.realName = realName;
        }
        
        public void setRefundLimit(int refundLimit) {
            this.refundLimit = refundLimit;
        }
        
        public void setRefundReason(String refundReason) {
            this.refundReason = refundReason;
        }
        
        public void setRefundTime(long refundTime) {
            this.refundTime = refundTime;
        }
        
        public void setRegNumber(String regNumber) {
            this.regNumber = regNumber;
        }
        
        public void setRegionId(int regionId) {
            this.regionId = regionId;
        }
        
        public void setRemark(String remark) {
            this.remark = remark;
        }
        
        public void setStatus(int status) {
            this.status = status;
        }
        
        public void setTicketId(int ticketId) {
            this.ticketId = ticketId;
        }
        
        public void setTicketTitle(String ticketTitle) {
            this.ticketTitle = ticketTitle;
        }
        
        public void setUserId(int userId) {
            this.userId = userId;
        }
        
        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }
        
        public void setVerifyRemark(String verifyRemark) {
            this.verifyRemark = verifyRemark;
        }
        
        public void setVerifyStatus(int verifyStatus) {
            this.verifyStatus = verifyStatus;
        }
        
        public void setVerifyTime(long verifyTime) {
            this.verifyTime = verifyTime;
        }
        
        /**
         * Matchmaking profile of the order's user. Most attributes are int codes or ids, such as
         * education, profession, sex and the region ids, and each tips_ string holds text for the
         * matching attribute. The int codes and their tips_ texts are stored separately, so
         * setting one never updates the other.
         */
        public static class MatchMakingBean implements Serializable{
            /**
             * matchMaking.areaId (int): 区id ,
             * matchMaking.birthday (int): 出生日期 ,
             * matchMaking.cityId (int): 市id ,
             * matchMaking.countryId (int): 国家id ,
             * matchMaking.educationBackground (int): 教育背景 ,
             * matchMaking.height (int): 身高 ,
             * matchMaking.hobbies (Array[int]): 兴趣爱好 ,
             * matchMaking.monthlySalary (int): 月薪 ,
             * matchMaking.nickname (string): 昵称 ,
             * matchMaking.profession (int): 所属行业 ,
             * matchMaking.provinceId (int): 省id ,
             * matchMaking.sex (int): 性别 ,
             * matchMaking.single (bool): 单身状态 ,
             * matchMaking.tips_age (string): 年龄展示 ,
             * matchMaking.tips_birth_place (string): 出生地点展示 ,
             * matchMaking.tips_education (string): 教育背景展示 ,
             * matchMaking.tips_hobbies (string): 兴趣爱好展示 ,
             * matchMaking.tips_monthlySalary (string): 月薪展示 ,
             * matchMaking.tips_profession (string): 所属行业展示 ,
             * matchMaking.tips_working_place (string): 工作区域展示 ,
             * matchMaking.userId (int): 用户id ,
             * matchMaking.userName (string): 用户名 ,
             * matchMaking.weight (int): 体重 ,
             * matchMaking.workAreaCityId (int): 所在地市id ,
             * matchMaking.workAreaProvinceId (int): 所在地省id ,
             */
            
            private int areaId;
            /**
             * birthday is an int, not a date type, so any date arithmetic needs a conversion by
             * the caller.
             */
            private int birthday;
            private int cityId;
            private int countryId;
            private int educationBackground;
            private int height;
            /**
             * A list of boxed Integers: the list may be null and so may its elements, so unboxing
             * an element into an int can throw NullPointerException.
             */
            private List<Integer> hobbies;
            private int monthlySalary;
            private String nickname;
            private int profession;
            private int provinceId;
            private int sex;
            private boolean single;
            private String tips_age;
            private String tips_birth_place;
            private String tips_education;
            private String tips_hobbies;
            private String tips_monthlySalary;
            private String tips_profession;
            private String tips_working_place;
            /**
             * This userId is separate from the row's own userId; nothing checks that the two
             * match.
             */
            private int userId;
            private String userName;
            private int weight;
            private int workAreaCityId;
            private int workAreaProvinceId;
            
            public int getAreaId() {
                return areaId;
            }
            
            public int getBirthday() {
                return birthday;
            }
            
            public int getCityId() {
                return cityId;
            }
            
            public int getCountryId() {
                return countryId;
            }
            
            public int getEducationBackground() {
                return educationBackground;
            }
            
            public int getHeight() {
                return height;
            }
            
            /**
             * Returns the stored list, not a copy, so edits through it change this profile.
             */
            public List<Integer> getHobbies() {
                return hobbies;
            }
            
            public int getMonthlySalary() {
                return monthlySalary;
            }
            
            public String getNickname() {
                return nickname;
            }
            
            public int getProfession() {
                return profession;
            }
            
            public int getProvinceId() {
                return provinceId;
            }
            
            public int getSex() {
                return sex;
            }
            
            public String getTips_age() {
                return tips_age;
            }
            
            public String getTips_birth_place() {
                return tips_birth_place;
            }
            
            public String getTips_education() {
                return tips_education;
            }
            
            public String getTips_hobbies() {
                return tips_hobbies;
            }
            
            public String getTips_monthlySalary() {
                return tips_monthlySalary;
            }
            
            public String getTips_profession() {
                return tips_profession;
            }
            
            public String getTips_working_place() {
                return tips_working_place;
            }
            
            public int getUserId() {
                return userId;
            }
            
            public String getUserName() {
                return userName;
            }
            
            public int getWeight() {
                return weight;
            }
            
            public int getWorkAreaCityId() {
                return workAreaCityId;
            }
            
            public int getWorkAreaProvinceId() {
                return workAreaProvinceId;
            }
            
            /**
             * Returns false both for an explicit false and when no value was ever set.
             */
            public boolean isSingle() {
                return single;
            }
            
            public void setAreaId(int areaId) {
                this.areaId = areaId;
            }
            
            public void setBirthday(int birthday) {
                this.birthday = birthday;
            }
            
            public void setCityId(int cityId) {
                this.cityId = cityId;
            }
            
            public void setCountryId(int countryId) {
                this.countryId = countryId;
            }
            
            public void setEducationBackground(int educationBackground) {
                this.educationBackground = educationBackground;
            }
            
            public void setHeight(int height) {
                this.height = height;
            }
            
            /**
             * Keeps the caller's list; for the bean to serialize, that list must be serializable,
             * and its Integer contents already are.
             */
            public void setHobbies(List<Integer> hobbies) {
                this.hobbies = hobbies;
            }
            
            public void setMonthlySalary(int monthlySalary) {
                this.monthlySalary = monthlySalary;
            }
            
            public void setNickname(String nickname) {
                this.nickname = nickname;
            }
            
            public void setProfession(int profession) {
                this.profession = profession;
            }
            
            public void setProvinceId(int provinceId) {
                this.provinceId = provinceId;
            }
            
            /**
             * Any int is accepted; no codes are checked here.
             */
            public void setSex(int sex) {
                this.sex = sex;
            }
            
            public void setSingle(boolean single) {
                this.single = single;
            }
            
            public void setTips_age(String tips_age) {
                this.tips_age = tips_age;
            }
            
            public void setTips_birth_place(String tips_birth_place) {
                this.tips_birth_place = tips_birth_place;
            }
            
            public void setTips_education(String tips_education) {
                this.tips_education = tips_education;
            }
            
            public void setTips_hobbies(String tips_hobbies) {
                this.tips_hobbies = tips_hobbies;
            }
            
            public void setTips_monthlySalary(String tips_monthlySalary) {
                this.tips_monthlySalary = tips_monthlySalary;
            }
            
            public void setTips_profession(String tips_profession) {
                this.tips_profession = tips_profession;
            }
            
            public void setTips_working_place(String tips_working_place) {
                this.tips_working_place = tips_working_place;
            }
            
            public void setUserId(int userId) {
                this.userId = userId;
            }
            
            public void setUserName(String userName) {
                this.userName = userName;
            }
            
            public void setWeight(int weight) {
                this.weight = weight;
            }
            
            public void setWorkAreaCityId(int workAreaCityId) {
                this.workAreaCityId = workAreaCityId;
            }
            
            public void setWorkAreaProvinceId(int workAreaProvinceId) {
                // Stored independently of provinceId and workAreaCityId; no consistency among the
                // region ids is enforced.
                this.workAreaProvinceId = workAreaProvinceId;
            }
        }
    }
}
