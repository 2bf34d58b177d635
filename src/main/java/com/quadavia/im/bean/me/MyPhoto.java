/*
 * Maps one photo to an ORMLite table named from the class and to JSON through fastjson. The
 * original and thumbnail URLs travel under short JSON keys.
 */
package com.quadavia.im.bean.me;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class MyPhoto {

    /**
     * fastjson matches the key "oFileName" to this field, and "oUrl" and "tUrl" below work the
     * same way. The database columns still use the Java field names.
     */
    @JSONField(name = "oFileName")
    @DatabaseField
    private String originalFileName;
    @JSONField(name = "oUrl")
    @DatabaseField
    private String originalUrl;
    /**
     * photoId is the table's primary key, so rows are looked up and replaced by it, and two rows
     * cannot share one value.
     */
    @DatabaseField(id = true)
    private String photoId;
    @JSONField(name = "tUrl")
    @DatabaseField
    private String thumbUrl;
    @DatabaseField
    private String ownerId;
    @DatabaseField
    private long createTime;


    /**
     * Stored as an int with no range check.
     */
    @DatabaseField
    private int status;

    public long getCreateTime() {
        return createTime;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getPhotoId() {
        return photoId;
    }

    public int getStatus() {
        return status;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
