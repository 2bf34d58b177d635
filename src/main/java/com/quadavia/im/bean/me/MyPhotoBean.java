/*
 * Holds one photo entry: id, url, poster, remark and an ordering number, with plain accessors.
 * MeetPhotoBean extends it, so any field added here also reaches that class and its serialized
 * form.
 */
package com.quadavia.im.bean.me;

import java.io.Serializable;

public class MyPhotoBean implements Serializable{

    private String poster;
    private String remark;
    private int id;
    private String url;
    /**
     * Only stored here. Nothing in this class sorts by it.
     */
    private int ordering;


    public int getId() {
        return id;
    }

    public int getOrdering() {
        return ordering;
    }

    public String getPoster() {
        return poster;
    }

    public String getRemark() {
        return remark;
    }

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
