/*
 * Plain data holder for one file-check record: fourteen private fields with getters and setters
 * that only read or assign them. The class does no checks and keeps no state between instances,
 * and nothing here ties needUpload, state and the token together; callers give them meaning.
 */
package com.quadavia.im.bean;

public class QNCheck
{
    /**
     * endTime and uploadTime are stored as raw strings, so any ordering or expiry comparison has
     * to parse them outside this class.
     */
    private String endTime;
    private String ext;
    private String file_md5;
    /**
     * file_size is a 32-bit int, so it cannot hold values above 2147483647; a larger size would
     * need the field, getter and setter widened together.
     */
    private int file_size;
    /**
     * id is a long but uid is an int, so copying an id into uid needs a narrowing cast that drops
     * every bit above the low 32.
     */
    private long id;
    private boolean needUpload;
    private String path;
    private String remark;
    private int state;
    private String title;
    private int uid;
    private String uploadTime;
    private String uploadToken;
    private String url;

    public String getEndTime()
    {
        return endTime;
    }
    
    public String getExt()
    {
        return ext;
    }
    public String getFile_md5()
    {
        return file_md5;
    }
    public int getFile_size()
    {
        return file_size;
    }
    public long getId()
    {
        return id;
    }
    public String getPath()
    {
        return path;
    }
    public String getRemark()
    {
        return remark;
    }
    public int getState()
    {
        return state;
    }
    public String getTitle()
    {
        return title;
    }
    public int getUid()
    {
        return uid;
    }
    public String getUploadTime()
    {
        return uploadTime;
    }
    public String getUploadToken()
    {
        return uploadToken;
    }
    public String getUrl()
    {
        return url;
    }

    public boolean isNeedUpload()
    {
        return needUpload;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public void setExt(String ext)
    {
        this.ext = ext;
    }

    public void setFile_md5(String file_md5)
    {
        this.file_md5 = file_md5;
    }

    public void setFile_size(int file_size)
    {
        this.file_size = file_size;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setNeedUpload(boolean needUpload)
    {
        this.needUpload = needUpload;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUid(int uid)
    {
        this.uid = uid;
    }

    public void setUploadTime(String uploadTime)
    {
        this.uploadTime = uploadTime;
    }

    public void setUploadToken(String uploadToken)
    {
        this.uploadToken = uploadToken;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
