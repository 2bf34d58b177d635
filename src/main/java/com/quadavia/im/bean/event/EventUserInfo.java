/*
 * Carries a user-info change type, one of four codes from 0 to 3, defaulting to TYPE_DEFAULT.
 */
package com.quadavia.im.bean.event;

public class EventUserInfo {

    public static final int TYPE_DEFAULT = 0;

    /**
     * 填写完详细资料
     */
    public static final int TYPE_FILL_DETAIL_INFO = 1;

    /**
     * 上传照片
     */
    public static final int TYPE_UPLOAD_PHOTO = 2;

    /**
     * 删除照片
     */
    public static final int TYPE_DELETE_PHOTO = 3;

    /**
     * @see #TYPE_DEFAULT
     * @see #TYPE_FILL_DETAIL_INFO
     * @see #TYPE_UPLOAD_PHOTO
     * @see #TYPE_DELETE_PHOTO
     */
    private int type = TYPE_DEFAULT;

    public int getType() {
        return type;
    }

    /**
     * Leaves type at TYPE_DEFAULT (0), the field's initial value.
     */
    public EventUserInfo() {

    }

    /**
     * Stores any int as given, without checking it against the four constants.
     */
    public EventUserInfo(int type) {
        this.type = type;
    }

}
