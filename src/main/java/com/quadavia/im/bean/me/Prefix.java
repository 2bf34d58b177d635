/*
 * Holds a country entry with an integer prefix, two names and a price, using plain accessors.
 */
package com.quadavia.im.bean.me;

public class Prefix {

    private int id;
    /**
     * Stored as an int, so a prefix such as "0044" keeps no leading zeros and becomes 44.
     */
    private int prefix;
    /**
     * A boxed Float, so it can be null, unlike id and prefix, which default to 0. Unboxing a null
     * price into a float throws NullPointerException.
     */
    private Float price;
    private String country;
    private String enName;


    public String getCountry() {
        return country;
    }

    public String getEnName() {
        return enName;
    }

    public int getId() {
        return id;
    }

    public int getPrefix() {
        return prefix;
    }

    public Float getPrice() {
        return price;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPrefix(int prefix) {
        this.prefix = prefix;
    }

    public void setPrice(Float price) {
        this.price = price;
    }
}
