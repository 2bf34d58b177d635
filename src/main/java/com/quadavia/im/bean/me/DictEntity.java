/*
 * Holds one list of DictItem per lookup category, fourteen lists in all, each with a plain getter
 * and setter. Nothing is computed or checked. Every field starts null and stays null until its
 * setter runs. Each getter hands back the exact list reference it holds, so changes a caller makes
 * to a returned list are seen by every later reader of this object.
 */
package com.quadavia.im.bean.me;

import java.util.List;

public class DictEntity {

    /**
     * Field names keep their mixed case and underscores as written, such as EducationBackground
     * next to company_type, and each accessor repeats that spelling, giving getEducationBackground
     * and getCompany_type.
     */
    private List<DictItem> car;
    private List<DictItem> company_type;
    private List<DictItem> disposition;
    private List<DictItem> EducationBackground;
    private List<DictItem> health;
    private List<DictItem> Hobby;
    private List<DictItem> housing;
    private List<DictItem> MonthlySalary;
    private List<DictItem> nosingle_status;
    private List<DictItem> Profession;
    private List<DictItem> recharge_coin_list;
    private List<DictItem> RoomGroupCategory;
    private List<DictItem> single_status;
    private List<DictItem> zodiac;


    /**
     * Returns null, not an empty list, when no car list was set, so callers that iterate it must
     * check first.
     */
    public List<DictItem> getCar() {
        return car;
    }

    public List<DictItem> getCompany_type() {
        return company_type;
    }

    public List<DictItem> getDisposition() {
        return disposition;
    }

    public List<DictItem> getEducationBackground() {
        return EducationBackground;
    }

    public List<DictItem> getHealth() {
        return health;
    }

    public List<DictItem> getHobby() {
        return Hobby;
    }

    public List<DictItem> getHousing() {
        return housing;
    }

    public List<DictItem> getMonthlySalary() {
        return MonthlySalary;
    }

    public List<DictItem> getNosingle_status() {
        return nosingle_status;
    }

    public List<DictItem> getProfession() {
        return Profession;
    }

    public List<DictItem> getRecharge_coin_list() {
        return recharge_coin_list;
    }

    public List<DictItem> getRoomGroupCategory() {
        return RoomGroupCategory;
    }

    public List<DictItem> getSingle_status() {
        return single_status;
    }
    public List<DictItem> getZodiac() {
        return zodiac;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits to that list show through
     * getCar, and passing null clears the category.
     */
    public void setCar(List<DictItem> car) {
        this.car = car;
    }

    public void setCompany_type(List<DictItem> company_type) {
        this.company_type = company_type;
    }

    public void setDisposition(List<DictItem> disposition) {
        this.disposition = disposition;
    }

    public void setEducationBackground(List<DictItem> EducationBackground) {
        this.EducationBackground = EducationBackground;
    }

    public void setHealth(List<DictItem> health) {
        this.health = health;
    }

    public void setHobby(List<DictItem> Hobby) {
        this.Hobby = Hobby;
    }

    public void setHousing(List<DictItem> housing) {
        this.housing = housing;
    }

    public void setMonthlySalary(List<DictItem> MonthlySalary) {
        this.MonthlySalary = MonthlySalary;
    }

    public void setNosingle_status(List<DictItem> nosingle_status) {
        this.nosingle_status = nosingle_status;
    }

    public void setProfession(List<DictItem> Profession) {
        this.Profession = Profession;
    }

    public void setRecharge_coin_list(List<DictItem> recharge_coin_list) {
        this.recharge_coin_list = recharge_coin_list;
    }

    public void setRoomGroupCategory(List<DictItem> RoomGroupCategory) {
        this.RoomGroupCategory = RoomGroupCategory;
    }

    public void setSingle_status(List<DictItem> single_status) {
        this.single_status = single_status;
    }

    public void setZodiac(List<DictItem> zodiac) {
        this.zodiac = zodiac;
    }

}
