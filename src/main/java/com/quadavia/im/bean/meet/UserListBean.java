/*
 * Holds one listed user's profile values with plain accessors, plus one derived flag: isStick
 * reports whether selfRecommendCostCoin is above zero. That flag and the stored isTop field are
 * kept separately, so the two can disagree.
 */
package com.quadavia.im.bean.meet;

public class UserListBean {

    private int age;
    private String avatarUrl;
    private int cityId;
    //距离
    private int distance;
    private String educationBackground;
    private int height;
    private boolean idcardAudit;
    //是否被置顶
    private boolean isTop;
    private String nickname;
    //工作（职业）
    private String profession;
    private int provinceId;
    //推荐扣除金币，若是0，则证明没有被置顶
    private int selfRecommendCostCoin;
    private int sex;
    private boolean single;
    /**
     * A String id, unlike the int cityId and provinceId.
     */
    private String userId;

    public int getAge() {
        return age;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getCityId() {
        return cityId;
    }

    public int getDistance() {
        return distance;
    }

    public String getEducationBackground() {
        return educationBackground;
    }

    public int getHeight() {
        return height;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfession() {
        return profession;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public int getSelfRecommendCostCoin() {
        return selfRecommendCostCoin;
    }

    /**
     * Worked out on each call from the coin field: 30 gives true, while 0 or -5 gives false. It
     * does not read isTop, so an entry with isTop true and a cost of 0 still returns false.
     */
    public boolean isStick() {
        return selfRecommendCostCoin > 0;
    }

    public int getSex() {
        return sex;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isIdcardAudit() {
        return idcardAudit;
    }

    public boolean isSingle() {
        return single;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEducationBackground(String educationBackground) {
        this.educationBackground = educationBackground;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIdcardAudit(boolean idcardAudit) {
        this.idcardAudit = idcardAudit;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setSelfRecommendCostCoin(int selfRecommendCostCoin) {
        this.selfRecommendCostCoin = selfRecommendCostCoin;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public void setTop(boolean top) {
        // Plain assignment with no this prefix; it works because the parameter is named top, not
        // isTop, so the field is not shadowed.
        isTop = top;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
