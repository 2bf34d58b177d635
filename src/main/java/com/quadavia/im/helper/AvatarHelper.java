package com.quadavia.im.helper;

import android.widget.ImageView;

import com.quadavia.im.R;

/**
 * Avatars in chat rows. A user's avatar loads as ImageLoader2 loads it; the service accounts
 * (Friend.isZYPublicId) have avatars of their own in the app.
 */
public class AvatarHelper {

    private static AvatarHelper instance;

    public static synchronized AvatarHelper getInstance() {
        if (instance == null) {
            instance = new AvatarHelper();
        }
        return instance;
    }

    /**
     * The drawable of a service account's avatar: customer service "10000", system notices
     * "10001", and the share service "10010" (also any other id).
     */
    public static int getPublicIdAvatarRes(String userId) {
        if ("10000".equals(userId)) {
            return R.drawable.img_avatar_customer_service;
        } else if ("10001".equals(userId)) {
            return R.drawable.img_avatar_system_notice;
        }
        return R.drawable.img_avatar_share_service;
    }

    /**
     * The avatar at url; an empty url falls back to the avatar this device keeps for userId.
     */
    public void displayAvatar(String userId, String url, ImageView imageView) {
        ImageLoader2.getInstance().displayAvatar(userId, url, imageView);
    }
}
