package com.quadavia.im.bean.event;

public class EventAvatarUploadSuccess {

    public final boolean event;

    /**
     * Carries one boolean, fixed at construction in a public final field.
     */
    public EventAvatarUploadSuccess(boolean event) {
        this.event = event;
    }
}
