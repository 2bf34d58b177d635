/*
 * ORMLite-mapped row linking a message id to sender and receiver ids. With no table name given,
 * ORMLite derives the table name from the class name.
 */
package com.quadavia.im.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UploadingFile
{
    @DatabaseField
    private String msgId;

    @DatabaseField
    private String toUserId;

    /**
     * This column is non-null, so inserting a row with userId unset fails at the database.
     */
    @DatabaseField(canBeNull=false)
    private String userId;

    /**
     * ORMLite generates this id on insert and writes it back here, so new rows don't need set_id.
     */
    @DatabaseField(generatedId=true)
    private int _id;
    
    public String getMsgId()
    {
        return msgId;
    }
    
    public String getToUserId()
    {
        return toUserId;
    }
    
    public String getUserId()
    {
        return userId;
    }
    
    public int get_id()
    {
        return _id;
    }
    
    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }
    
    public void setToUserId(String toUserId)
    {
        this.toUserId = toUserId;
    }
    
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
    public void set_id(int id)
    {
        this._id = id;
    }
}
