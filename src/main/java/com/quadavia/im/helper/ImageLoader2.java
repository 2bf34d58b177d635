package com.quadavia.im.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.downloader.FailReason;
import com.quadavia.im.downloader.ImageLoadListener;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.view.HeadView;

import java.io.File;

/**
 * 图片加载 (Glide)
 * <p>
 * Avatars and pictures are loaded by URL into an ImageView (RoundedImageView included). While a
 * picture loads, and when it has no URL or fails, the view shows a plain placeholder: a grey
 * round face for avatars, a grey square for other pictures. Loads into a view of a destroyed
 * activity are dropped.
 */
public class ImageLoader2 {
    /** Qiniu-style thumbnail of an avatar, as the server's image URLs accept it. */
    private static final String AVATAR_THUMB_SUFFIX = "?imageView2/1/w/200/h/200";

    private static ImageLoader2 instance;

    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    /**
     * The avatar URL this device knows for the user: only the logged-in user's own avatar is
     * kept here, so any other user gives null. thumb asks for the small version.
     */
    public static String getAvatarUrl(String userId, boolean thumb) {
        User self = AppContext.getSelf();
        if (self == null || userId == null || !userId.equals(self.getUserId())) {
            return null;
        }
        String url = self.getAvatarUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return thumb && !url.contains("?") ? url + AVATAR_THUMB_SUFFIX : url;
    }

    /**
     * The user's avatar from url; an empty url falls back to the avatar kept for userId.
     */
    public void displayAvatar(String userId, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            url = getAvatarUrl(userId, false);
        }
        load(url, imageView, R.drawable.ic_avatar_default);
    }

    /**
     * A contact's avatar; a group (roomFlag not 0) shows its poster when it has one.
     */
    public void displayAvatar(Friend friend, ImageView imageView) {
        if (friend == null) {
            load(null, imageView, R.drawable.ic_avatar_default);
            return;
        }
        if (friend.getRoomFlag() != 0 && !TextUtils.isEmpty(friend.getRoomPoster())) {
            load(friend.getRoomPoster(), imageView, R.drawable.ic_avatar_default);
            return;
        }
        displayAvatar(friend.getUserId(), friend.getAvatarUrl(), imageView);
    }

    /**
     * A contact's avatar in a HeadView's image, as displayAvatar(Friend, ImageView).
     */
    public void displayAvatar(Friend friend, HeadView headView) {
        displayAvatar(friend, headView.getHeadImage());
    }

    public void loadAvatar(String userId, String url, ImageView imageView) {
        displayAvatar(userId, url, imageView);
    }

    public void display(String userId, String url, ImageView imageView) {
        displayAvatar(userId, url, imageView);
    }

    public void display(Friend friend, ImageView imageView) {
        displayAvatar(friend, imageView);
    }

    public void displayImage(String url, ImageView imageView) {
        load(url, imageView, R.drawable.ic_image_default);
    }

    public void display(String url, ImageView imageView) {
        displayImage(url, imageView);
    }

    public void loadImage(String url, ImageView imageView) {
        displayImage(url, imageView);
    }

    /**
     * Downloads the file at url (e.g. a voice clip) into Glide's disk cache and tells the listener
     * its path there, on the main thread. The download belongs to the view's screen: it stops when
     * that activity is destroyed (onLoadingCancelled). view only goes back to the listener, e.g. the
     * row's progress bar; without a url or a view the listener is told the load failed.
     */
    public void download(final String url, final View view, final ImageLoadListener listener) {
        if (TextUtils.isEmpty(url) || view == null) {
            listener.onLoadingFailed(url, new FailReason(FailReason.FailType.NO_SOURCE), view);
            return;
        }
        Context context = view.getContext();
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            listener.onLoadingCancelled(url, view);
            return;
        }
        Glide.with(context).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                listener.onLoadingStarted(url, view);
            }

            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                listener.onLoadingComplete(url, resource.getAbsolutePath(), view);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                listener.onLoadingFailed(url, new FailReason(FailReason.FailType.IO_ERROR), view);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                listener.onLoadingCancelled(url, view);
            }
        });
    }

    private void load(String url, ImageView imageView, int placeholder) {
        if (imageView == null) {
            return;
        }
        Context context = imageView.getContext();
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Drops a load still running for this view (recycled rows), then shows the placeholder.
            Glide.clear(imageView);
            imageView.setImageResource(placeholder);
            return;
        }
        // dontAnimate: RoundedImageView cannot round Glide's cross-fade drawable.
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .dontAnimate()
                .into(imageView);
    }
}
