package com.quadavia.im.bean.me.account;

/**
 * What the server read from a photo of an ID card: the holder's name, the card number
 * (idSerialNumber), the birthday as yyyyMMdd and the gender as "男" or "女". A field it could not
 * read is null.
 */
public class IdCardInfo {
    private String name;
    private String idSerialNumber;
    private String birthDay;
    private String gender;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdSerialNumber() {
        return idSerialNumber;
    }

    public void setIdSerialNumber(String idSerialNumber) {
        this.idSerialNumber = idSerialNumber;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
