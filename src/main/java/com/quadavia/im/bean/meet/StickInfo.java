/*
 * Holds one record's dates, coin amounts and ids as int fields with direct accessors. remain_days
 * is stored, not worked out from begin and end, so nothing keeps the three consistent when one of
 * them is changed.
 */
package com.quadavia.im.bean.meet;

public class StickInfo {

    //置顶ID
    private int id;
    //置顶开始日期
    private int begin;
    //置顶时支付
    private int coin;
    //置顶记录创建时间
    private int createTime;
    //置顶到期日期
    private int end;
    /**
     * Stored beside coin and total with no rule in this class linking it to either.
     */
    private int maxCost;
    //距离置顶到期天数
    private int remain_days;
    //置顶时支付金币
    private int total;
    /**
     * An int, so 0 is both the default and the value of an unset id.
     */
    private int userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBegin() {
        return begin;
    }

    public int getCoin() {
        return coin;
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getEnd() {
        return end;
    }

    public int getMaxCost() {
        return maxCost;
    }

    public int getRemain_days() {
        return remain_days;
    }

    public int getTotal() {
        return total;
    }

    public int getUserId() {
        return userId;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setMaxCost(int maxCost) {
        this.maxCost = maxCost;
    }

    public void setRemain_days(int remain_days) {
        this.remain_days = remain_days;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
