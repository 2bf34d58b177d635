/*
 * ORMLite table row recording one follow link from an owner user to a followed user, keyed by a
 * database-generated integer. Serializable, so a whole row can be passed between components.
 */
package com.quadavia.im.bean.contact;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Follow implements Serializable {


    /**
     * Assigned by the database on insert, so it stays 0 on a new object until it is saved.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    public String getOwnerId() {
        return ownerId;
    }

    public String getUserId() {
        return userId;
    }

    public int get_id() {
        return _id;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * ORMLite needs a no-argument constructor to build rows when reading query results.
     */
    public Follow() {
    }
    
    @DatabaseField(canBeNull = false)
     private String ownerId;//自己id
     @DatabaseField(canBeNull = false)
     private String userId;//关注联系人id
    /**
     * Argument order matters: the first id becomes ownerId and the second becomes userId.
     */
    public Follow(String myId, String followId) {
        this.ownerId = myId;
        this.userId = followId;
    }
}
