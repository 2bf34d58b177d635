/*
 * Plain data holder for one banner record: thirteen private fields, each with a getter and setter
 * that only read or assign it. There is no validation, copying or derived value, nothing is shared
 * between instances, and setters can be called in any order.
 */
package com.quadavia.im.bean;

public class CommonBanner
{
    private String cateName;
    private int category;
    /**
     * Both timestamps are kept as raw strings with no parsing or time-zone handling, so callers
     * comparing them must parse them first.
     */
    private String create_time;
    private boolean enabled;
    private int id;
    private String image;
    private boolean is_blank;
    /**
     * Unassigned fields keep Java defaults: a bean whose ordering or id was never set reports 0,
     * and enabled and is_blank report false.
     */
    private int ordering;
    private String paras;
    private String remark;
    private String title;
    private String update_time;
    private String url;

    public String getCateName()
    {
        return cateName;
    }

    public int getCategory()
    {
        return category;
    }

    public String getCreate_time()
    {
        return create_time;
    }

    public int getId()
    {
        return id;
    }

    public String getImage()
    {
        return image;
    }

    public int getOrdering()
    {
        return ordering;
    }

    public String getParas()
    {
        return paras;
    }

    public String getRemark()
    {
        return remark;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUpdate_time()
    {
        return update_time;
    }

    public String getUrl()
    {
        return url;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Under the JavaBeans boolean rule, this getter exposes a property named is_blank, because
     * only the leading is is stripped. Renaming the field means renaming this getter and its
     * setter to match.
     */
    public boolean isIs_blank()
    {
        return is_blank;
    }

    public void setCateName(String cateName)
    {
        this.cateName = cateName;
    }

    public void setCategory(int category)
    {
        this.category = category;
    }

    public void setCreate_time(String create_time)
    {
        this.create_time = create_time;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public void setIs_blank(boolean is_blank)
    {
        this.is_blank = is_blank;
    }

    public void setOrdering(int ordering)
    {
        this.ordering = ordering;
    }

    public void setParas(String paras)
    {
        this.paras = paras;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUpdate_time(String update_time)
    {
        this.update_time = update_time;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
