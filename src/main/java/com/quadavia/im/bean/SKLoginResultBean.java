/*
 * Plain data holder for a login result's profile: each of the five private fields has a getter and
 * setter that only read or assign it.
 */
package com.quadavia.im.bean;

public class SKLoginResultBean
{
    private String avatarUrl;
    /**
     * birthday is a long and userId a string, and neither is interpreted or converted here; a
     * birthday that was never set reads 0.
     */
    private long birthday;
    private String nickName;
    private int sex;
    private String userId;
    
    public String getAvatarUrl()
    {
        return avatarUrl;
    }
    
    public long getBirthday()
    {
        return birthday;
    }
    
    public String getNickName()
    {
        return nickName;
    }
    
    public int getSex()
    {
        return sex;
    }
    
    public String getUserId()
    {
        return userId;
    }
    
    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }
    
    public void setBirthday(long birthday)
    {
        this.birthday = birthday;
    }
    
    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }
    
    public void setSex(int sex)
    {
        this.sex = sex;
    }
    
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
}
