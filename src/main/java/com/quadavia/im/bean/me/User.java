package com.quadavia.im.bean.me;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.quadavia.im.bean.contact.AttentionUser;
import com.quadavia.im.data.dict.DictManager;
import com.quadavia.im.view.pickView.Division;
import com.quadavia.im.view.pickView.RegionLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A user profile, either the logged-in user or another user. It travels in Bundles as a
 * Serializable, so every nested type must stay Serializable too. clone() is shallow: the clone
 * shares friends, employee and matchMaking with the original.
 * <p>
 * The getMy*Str methods turn stored ids into display text. Dictionary ids are resolved through
 * DictManager, region ids through RegionLoader. They are derived values and are left out of JSON
 * output.
 */
public class User implements Serializable, Cloneable {

    private String userId;
    /**
     * Binds the JSON key "nickname" to the nickName field for fastjson, in both directions.
     */
    @JSONField(name = "nickname")
    private String nickName;
    private String avatarUrl;
    private String password;
    private String telephone;
    /**
     * Real name and id card number; set only once identity verification has been done.
     */
    private String name;
    private String idcard;
    private boolean idcardAudit;
    private String myInviteCode;
    /**
     * 1 male, 0 female.
     */
    private int sex;
    /**
     * Epoch seconds; 0 means not set.
     */
    private long birthday;
    /**
     * 1 single, 0 not single.
     */
    private int single;
    /**
     * A dictionary id from group 231 (single) or 235 (not single); 0 means not set.
     */
    private int maritalStatus;
    /**
     * Centimetres; 0 means not set.
     */
    private int height;
    /**
     * Dictionary ids kept as strings. profession and hobbies may hold several ids joined by
     * commas. An empty string or "0" means not set.
     */
    private String educationBackground;
    private String profession;
    private String monthlySalary;
    private String hobbies;
    /**
     * Birthplace and work region. 0 means not set.
     */
    private int provinceId;
    private int cityId;
    private int workAreaProvinceId;
    private int workAreaCityId;
    /**
     * Household region as free text. When non-empty it is shown instead of the hukou region ids.
     */
    private String description;
    /**
     * -1 frozen; 2 and -4 closed.
     */
    private int status;
    /**
     * 2 marks a public account.
     */
    private int userType;
    /**
     * Relation to the viewer: 2 friend, -1 blacklisted, 0 none.
     */
    private int friend_ship_mode;
    private boolean has_thumbs_up;
    private int total_thumbs_up;
    private boolean has_concerned;
    private int fansCount;
    private double balance;
    private float zyCoin;
    /**
     * Null when there is no relationship record with the viewer.
     */
    private AttentionUser friends;
    /**
     * Null unless the user is an employee.
     */
    private EmployeeBean employee;
    /**
     * Null until the user has filled in any blind-date details.
     */
    private MatchMakingBean matchMaking;

    /**
     * Shallow copy. Edits to plain fields of the copy leave the original unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Display text for one or more comma-separated dictionary ids, joined by commas. Empty, "0"
     * and unknown ids give no text, so null, "" and "0" all give "".
     */
    public static String getEduStr(String ids) {
        if (ids == null || ids.trim().isEmpty() || ids.trim().equals("0")) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            String name = dictName(id.trim());
            if (name.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * "172cm" for 172; "" when the height is not set.
     */
    public static String getHeightStr(int height) {
        return height > 0 ? height + "cm" : "";
    }

    private static String dictName(String id) {
        if (id.isEmpty() || id.equals("0")) {
            return "";
        }
        String name = DictManager.getInstance().getName(id);
        return name == null ? "" : name;
    }

    /**
     * "province-city" as RegionLoader gives it. A city equal to the province, or no city, gives
     * the province alone; no province gives "".
     */
    private static String getRegionStr(Context context, int provinceId, int cityId) {
        if (provinceId == 0) {
            return "";
        }
        if (cityId == 0 || cityId == provinceId) {
            Division province = RegionLoader.findById(RegionLoader.getAreas(context), provinceId);
            return province != null ? province.getName() : String.valueOf(provinceId);
        }
        return RegionLoader.getRegionName(context, provinceId, cityId);
    }

    @JSONField(serialize = false)
    public String getMyGenderStr() {
        if (sex == 1) {
            return "男";
        }
        return sex == 0 ? "女" : "";
    }

    /**
     * Year and month, e.g. "1990-01"; "" when the birthday is not set.
     */
    @JSONField(serialize = false)
    public String getMyBirthdayStr() {
        if (birthday == 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date(birthday * 1000));
    }

    /**
     * "单身" or "非单身", without the marital status detail.
     */
    @JSONField(serialize = false)
    public String getSimpleMarriage() {
        return isSingle() ? "单身" : "非单身";
    }

    /**
     * The simple text followed by the marital status name, e.g. "单身-未婚". Without a known
     * marital status only the simple text is given.
     */
    @JSONField(serialize = false)
    public String getMyMarriageStr() {
        String detail = dictName(String.valueOf(maritalStatus));
        if (detail.isEmpty()) {
            return getSimpleMarriage();
        }
        return getSimpleMarriage() + "-" + detail;
    }

    @JSONField(serialize = false)
    public String getMyHeightStr() {
        return getHeightStr(height);
    }

    @JSONField(serialize = false)
    public String getMyEduStr() {
        return getEduStr(educationBackground);
    }

    @JSONField(serialize = false)
    public String getMyProfessionStr() {
        return getEduStr(profession);
    }

    @JSONField(serialize = false)
    public String getMySalaryStr() {
        return getEduStr(monthlySalary);
    }

    @JSONField(serialize = false)
    public String getMyHobbiesStr() {
        return getEduStr(hobbies);
    }

    public String getMyBordRegionStr(Context context) {
        return getRegionStr(context, provinceId, cityId);
    }

    public String getMyWorkRegionStr(Context context) {
        return getRegionStr(context, workAreaProvinceId, workAreaCityId);
    }

    /**
     * The coin balance with two decimals, e.g. "12.50".
     */
    @JSONField(serialize = false)
    public String getZyCoinFormatStr() {
        return new DecimalFormat("0.00").format(zyCoin);
    }

    @JSONField(serialize = false)
    public boolean isMan() {
        return sex == 1;
    }

    @JSONField(serialize = false)
    public boolean isSingle() {
        return isSingle(single);
    }

    /**
     * Whether the given single flag means single (1).
     */
    public boolean isSingle(int single) {
        return single == 1;
    }

    @JSONField(serialize = false)
    public boolean isMarried() {
        return isMarried(single, maritalStatus);
    }

    /**
     * Married means not single with a marital status whose dictionary name contains "已婚".
     */
    public boolean isMarried(int single, int maritalStatus) {
        if (isSingle(single) || maritalStatus == 0) {
            return false;
        }
        return dictName(String.valueOf(maritalStatus)).contains("已婚");
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public double getBalance() {
        return balance;
    }

    public long getBirthday() {
        return birthday;
    }

    public int getCityId() {
        return cityId;
    }

    public String getDescription() {
        return description;
    }

    public String getEducationBackground() {
        return educationBackground;
    }

    public EmployeeBean getEmployee() {
        return employee;
    }

    public int getFansCount() {
        return fansCount;
    }

    public AttentionUser getFriends() {
        return friends;
    }

    public int getFriend_ship_mode() {
        return friend_ship_mode;
    }

    public int getHeight() {
        return height;
    }

    public String getHobbies() {
        return hobbies;
    }

    public String getIdcard() {
        return idcard;
    }

    public int getMaritalStatus() {
        return maritalStatus;
    }

    public MatchMakingBean getMatchMaking() {
        return matchMaking;
    }

    public String getMonthlySalary() {
        return monthlySalary;
    }

    public String getMyInviteCode() {
        return myInviteCode;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassword() {
        return password;
    }

    public String getProfession() {
        return profession;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public int getSex() {
        return sex;
    }

    public int getSingle() {
        return single;
    }

    public int getStatus() {
        return status;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getTotal_thumbs_up() {
        return total_thumbs_up;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public int getWorkAreaCityId() {
        return workAreaCityId;
    }

    public int getWorkAreaProvinceId() {
        return workAreaProvinceId;
    }

    public float getZyCoin() {
        return zyCoin;
    }

    public boolean isHas_concerned() {
        return has_concerned;
    }

    public boolean isHas_thumbs_up() {
        return has_thumbs_up;
    }

    public boolean isIdcardAudit() {
        return idcardAudit;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEducationBackground(String educationBackground) {
        this.educationBackground = educationBackground;
    }

    public void setEmployee(EmployeeBean employee) {
        this.employee = employee;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setFriends(AttentionUser friends) {
        this.friends = friends;
    }

    public void setFriend_ship_mode(int friend_ship_mode) {
        this.friend_ship_mode = friend_ship_mode;
    }

    public void setHas_concerned(boolean has_concerned) {
        this.has_concerned = has_concerned;
    }

    public void setHas_thumbs_up(boolean has_thumbs_up) {
        this.has_thumbs_up = has_thumbs_up;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHobbies(String hobbies) {
        this.hobbies = hobbies;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setIdcardAudit(boolean idcardAudit) {
        this.idcardAudit = idcardAudit;
    }

    public void setMaritalStatus(int maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setMatchMaking(MatchMakingBean matchMaking) {
        this.matchMaking = matchMaking;
    }

    public void setMonthlySalary(String monthlySalary) {
        this.monthlySalary = monthlySalary;
    }

    public void setMyInviteCode(String myInviteCode) {
        this.myInviteCode = myInviteCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSingle(int single) {
        this.single = single;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTotal_thumbs_up(int total_thumbs_up) {
        this.total_thumbs_up = total_thumbs_up;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setWorkAreaCityId(int workAreaCityId) {
        this.workAreaCityId = workAreaCityId;
    }

    public void setWorkAreaProvinceId(int workAreaProvinceId) {
        this.workAreaProvinceId = workAreaProvinceId;
    }

    public void setZyCoin(float zyCoin) {
        this.zyCoin = zyCoin;
    }

    /**
     * The user's employee record. entUserId "14000" marks the dating service; empTypes holds
     * type codes such as "1" and "2".
     */
    public static class EmployeeBean implements Serializable {

        private String entUserId;
        private String empTypes;

        public String getEmpTypes() {
            return empTypes;
        }

        public String getEntUserId() {
            return entUserId;
        }

        public void setEmpTypes(String empTypes) {
            this.empTypes = empTypes;
        }

        public void setEntUserId(String entUserId) {
            this.entUserId = entUserId;
        }
    }

    /**
     * Blind-date details. Each *_verify field is 1 approved, 0 pending review, -1 denied, with the
     * reason in the matching *_deny_reason field. The tips_* fields are display text prepared by
     * the server.
     */
    public static class MatchMakingBean implements Serializable {

        private boolean dataCompleted4BlindDate;
        /**
         * Kilograms.
         */
        private int weight;
        private int hukou_province;
        private int hukou_city;
        private String tips_company_type;
        private String tips_housing;
        private String tips_car;
        private String tips_health;
        private String tips_disposition;
        private String tips_zodiac;
        /**
         * Dictionary ids of the chosen character traits; null when none.
         */
        private List<Integer> disposition;
        private String love_declaration;
        private int love_declaration_verify;
        private String love_declaration_deny_reason;
        /**
         * Address of the recorded voice introduction.
         */
        private String intro_by_sound;
        private int intro_by_sound_verify;
        private String intro_by_sound_deny_reason;
        private String mate_requirement;
        private int mate_requirement_verify;
        private String mate_requirement_deny_reason;

        public List<Integer> getDisposition() {
            return disposition;
        }

        public int getHukou_city() {
            return hukou_city;
        }

        public int getHukou_province() {
            return hukou_province;
        }

        public String getIntro_by_sound() {
            return intro_by_sound;
        }

        public String getIntro_by_sound_deny_reason() {
            return intro_by_sound_deny_reason;
        }

        public int getIntro_by_sound_verify() {
            return intro_by_sound_verify;
        }

        public String getLove_declaration() {
            return love_declaration;
        }

        public String getLove_declaration_deny_reason() {
            return love_declaration_deny_reason;
        }

        public int getLove_declaration_verify() {
            return love_declaration_verify;
        }

        public String getMate_requirement() {
            return mate_requirement;
        }

        public String getMate_requirement_deny_reason() {
            return mate_requirement_deny_reason;
        }

        public int getMate_requirement_verify() {
            return mate_requirement_verify;
        }

        public String getTips_car() {
            return tips_car;
        }

        public String getTips_company_type() {
            return tips_company_type;
        }

        public String getTips_disposition() {
            return tips_disposition;
        }

        public String getTips_health() {
            return tips_health;
        }

        public String getTips_housing() {
            return tips_housing;
        }

        public String getTips_zodiac() {
            return tips_zodiac;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isDataCompleted4BlindDate() {
            return dataCompleted4BlindDate;
        }

        public void setDataCompleted4BlindDate(boolean dataCompleted4BlindDate) {
            this.dataCompleted4BlindDate = dataCompleted4BlindDate;
        }

        public void setDisposition(List<Integer> disposition) {
            this.disposition = disposition;
        }

        public void setHukou_city(int hukou_city) {
            this.hukou_city = hukou_city;
        }

        public void setHukou_province(int hukou_province) {
            this.hukou_province = hukou_province;
        }

        public void setIntro_by_sound(String intro_by_sound) {
            this.intro_by_sound = intro_by_sound;
        }

        public void setIntro_by_sound_deny_reason(String intro_by_sound_deny_reason) {
            this.intro_by_sound_deny_reason = intro_by_sound_deny_reason;
        }

        public void setIntro_by_sound_verify(int intro_by_sound_verify) {
            this.intro_by_sound_verify = intro_by_sound_verify;
        }

        public void setLove_declaration(String love_declaration) {
            this.love_declaration = love_declaration;
        }

        public void setLove_declaration_deny_reason(String love_declaration_deny_reason) {
            this.love_declaration_deny_reason = love_declaration_deny_reason;
        }

        public void setLove_declaration_verify(int love_declaration_verify) {
            this.love_declaration_verify = love_declaration_verify;
        }

        public void setMate_requirement(String mate_requirement) {
            this.mate_requirement = mate_requirement;
        }

        public void setMate_requirement_deny_reason(String mate_requirement_deny_reason) {
            this.mate_requirement_deny_reason = mate_requirement_deny_reason;
        }

        public void setMate_requirement_verify(int mate_requirement_verify) {
            this.mate_requirement_verify = mate_requirement_verify;
        }

        public void setTips_car(String tips_car) {
            this.tips_car = tips_car;
        }

        public void setTips_company_type(String tips_company_type) {
            this.tips_company_type = tips_company_type;
        }

        public void setTips_disposition(String tips_disposition) {
            this.tips_disposition = tips_disposition;
        }

        public void setTips_health(String tips_health) {
            this.tips_health = tips_health;
        }

        public void setTips_housing(String tips_housing) {
            this.tips_housing = tips_housing;
        }

        public void setTips_zodiac(String tips_zodiac) {
            this.tips_zodiac = tips_zodiac;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }
}
