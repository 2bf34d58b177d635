package com.quadavia.im.bean.redpacket;

/**
 * The wallet answer of balanceUrl/coinBalanceUrl: balance is the wallet money in yuan and
 * coinBalance the coins. The WeChat Pay answer of the recharge and order-pay calls comes in the same
 * bean, with the fields of the WeChat pay request (appId ... sign) set instead.
 */
public class Balance {
    private double balance;
    private float coinBalance;

    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public float getCoinBalance() {
        return coinBalance;
    }

    public void setCoinBalance(float coinBalance) {
        this.coinBalance = coinBalance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
