package com.quadavia.im.bean.me.account;

/**
 * A pending account cancellation: when it was applied for and when the account will be closed
 * for good. Both are epoch seconds; until closeTime the user may take the cancellation back.
 */
public class CancelAccountDetail {
    private long applyTime;
    private long closeTime;

    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }
}
