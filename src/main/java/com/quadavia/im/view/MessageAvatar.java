/*
 * Shows an oval, centre-cropped image that starts as the default avatar. setFriend either resets
 * it to that default for null or hands the friend and this view to ImageLoader2 to fill it.
 */
package com.quadavia.im.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.helper.ImageLoader2;

/**
 * The round avatar of a conversation: the friend's, or the group's.
 */
public class MessageAvatar extends RoundedImageView {

    public MessageAvatar(Context context) {
        super(context);
        init();
    }

    public MessageAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOval(true);
        setScaleType(ScaleType.CENTER_CROP);
        setImageResource(R.drawable.ic_avatar_default);
    }

    public void setFriend(Friend friend) {
        if (friend == null) {
            // Resetting on null keeps a reused view from showing the previous friend's image.
            setImageResource(R.drawable.ic_avatar_default);
            return;
        }
        ImageLoader2.getInstance().displayAvatar(friend, this);
    }
}
