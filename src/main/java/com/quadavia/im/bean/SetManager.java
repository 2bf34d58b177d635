/*
 * Plain data holder for one user's manager-related fields, read and written through simple getters
 * and setters with no checks.
 */
package com.quadavia.im.bean;

public class SetManager
{
    private String avatarUrl;
    /**
     * createTime is a 32-bit int, so it holds at most 2147483647, and no unit conversion happens
     * here.
     */
    private int createTime;
    /**
     * Because its getter is is-prefixed, bean tools see this field as the boolean property
     * idcardAudit. It stays false until it is set.
     */
    private boolean idcardAudit;
    private String nickName;
    private int role;
    private String userId;
    
    public String getAvatarUrl()
    {
        return avatarUrl;
    }
    
    public int getCreateTime()
    {
        return createTime;
    }
    
    public String getNickName()
    {
        return nickName;
    }
    
    public int getRole()
    {
        return role;
    }
    
    public String getUserId()
    {
        return userId;
    }
    
    public boolean isIdcardAudit()
    {
        return idcardAudit;
    }
    
    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }
    
    public void setCreateTime(int createTime)
    {
        this.createTime = createTime;
    }
    
    public void setIdcardAudit(boolean idcardAudit)
    {
        this.idcardAudit = idcardAudit;
    }
    
    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }
    
    public void setRole(int role)
    {
        this.role = role;
    }
    
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
}
