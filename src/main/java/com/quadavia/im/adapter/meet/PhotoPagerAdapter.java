/*
 * A ViewPager adapter that inflates a new page for each MeetPhotoBean. Each page shows a resized
 * cover image, a nickname-and-age line with an optional verification badge, and a like button. The
 * like state lives in the bean's asset flag. An unliked page shows a pulsing icon, and tapping it
 * sets the flag, stops the pulse and posts the like through MessageSender. On success, a shrink
 * animation ends by swapping to the second icon. On failure, the flag is cleared and the page is
 * rebound. The pulse animator is stored as a tag on the like view so that destroyItem can cancel
 * it. The touch coordinates are adapter fields shared by every page.
 */
package com.quadavia.im.adapter.meet;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.MessageSender;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.contacts.MyLikeActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MeetPhotoBean> beans;
    /**
     * Passed on to each MessageSender created for a like request.
     */
    private AppContext listener;
    /**
     * Compared with MotionEvent coordinates, so the unit is pixels within the cover view.
     */
    private final int swipeThreshold = 50;
    private float touchDownX = 0f;
    private float touchUpX = 0f;
    private float touchDownY = 0f;
    private float touchUpY = 0f;

    public PhotoPagerAdapter(Context context, List<MeetPhotoBean> datas, AppContext listener) {
        this.context = context;
        this.beans = datas;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }


    /**
     * The like request is sent first. The animation and the switch to the liked icon run only on
     * success, and a failure clears the flag and restores the pulsing like icon.
     */
    private void playLikeAnimation(ImageView likeView, ImageView likeView2, MeetPhotoBean bean) {
        new MessageSender(this.context, listener).postLike(bean.getUserId(), new MessageSender.SendCallback() {
            @Override
            public void onSuccess() {
                // Each animator goes from 1.0 down to 0.1 and back, because it repeats once in
                // reverse. The set's 1000 ms duration applies to each leg, so the whole effect
                // lasts 2000 ms. The icon is swapped at the 1000 ms mark, when it is smallest, and
                // the set is cancelled at 2000 ms, just as the liked state takes over.
                final ObjectAnimator oaX = ObjectAnimator.ofFloat(likeView, "scaleX", 1.0f, 0.1f);
                oaX.setRepeatMode(ValueAnimator.REVERSE);
                oaX.setRepeatCount(1);
                final ObjectAnimator oaY = ObjectAnimator.ofFloat(likeView, "scaleY", 1.0f, 0.1f);
                oaY.setRepeatMode(ValueAnimator.REVERSE);
                oaY.setRepeatCount(1);

                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(oaX).with(oaY);
                animatorSet.setDuration(1000);
                animatorSet.start();
                likeView.postDelayed(() -> likeView.setImageResource(R.drawable.ic_meet_photo_vp_liked), 1000);
                likeView.postDelayed(() -> {
                    animatorSet.cancel();
                    showLikedState(likeView, likeView2);
                }, 2000);
            }

            @Override
            public void onFailure() {
                // The flag is reset even when the page is gone, so the next time this bean is
                // instantiated it shows as unliked. Rebinding happens only while the view is still
                // attached to a window.
                bean.getAsset().setHas_thumbs_up(false);
                if (likeView.getWindowToken() != null) {
                    bindLikeState(likeView, likeView2, bean);
                }
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pulse runs forever, so it is cancelled here before the page view is dropped. Liked
        // pages never receive this tag, and the instanceof check skips them.
        Object pulse = ((View) object).findViewById(R.id.iv_like).getTag(R.id.iv_like);
        if (pulse instanceof AnimatorSet) {
            ((AnimatorSet) pulse).cancel();
        }
        container.removeView(((View) object));
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, and pages are never reused. The view is attached to the
        // container below.
        final View rootView = inflater.inflate(R.layout.item_meet_vp_photo, null, false);
        ImageView coverView = (RoundedImageView) rootView.findViewById(R.id.iv_cover);

        TextView infoView = (TextView) rootView.findViewById(R.id.tv_info);
        final ImageView likeView = (ImageView) rootView.findViewById(R.id.iv_like);
        final ImageView likeView2 = (ImageView) rootView.findViewById(R.id.iv_like2);
        final MeetPhotoBean bean = beans.get(position);

        // Appends an image-processing query with width 1020 and height 1226 to the bean's URL.
        // This assumes the URL has no query string of its own.
        ImageLoader2.getInstance().displayImage(bean.getUrl() + "?imageView2/1/w/1020/h/1226", coverView);

        infoView.setText(bean.getNickname() + "，" + bean.getAge() + "，详细资料...");

        if (bean.isIdcardAudit()){
            Drawable drawable= context.getResources().getDrawable(R.drawable.ic_meet_auth);
            //第一0是距左边距离，第二0是距上边距离，后两个分别是宽高
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            infoView.setCompoundDrawables(drawable, null, null, null);
            infoView.setCompoundDrawablePadding(5);
        }else{
            // This clears any start drawable when the user is not verified.
            infoView.setCompoundDrawables(null, null, null, null);
        }

        coverView.setOnClickListener(v -> {
            UserInfoActivity.start(context, bean.getUserId());
        });

        // A vertical move of more than 50 px between down and up is consumed on ACTION_UP, which
        // keeps the click listener from opening the profile. For example, a press at Y=400
        // released at Y=320 is an 80 px upward move and is swallowed. Horizontal or shorter moves
        // return false, so the click still fires.
        coverView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getX();
                touchDownY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchUpX = event.getX();
                touchUpY = event.getY();

                if (touchDownY - touchUpY > swipeThreshold) {
                    //向上滑动
                    return true;
                } else if (touchUpY - touchDownY > swipeThreshold) {
                    //向下滑动
                    return true;
                } else if (touchDownX - touchUpX > swipeThreshold) {
                    //向左滑动
                } else if (touchUpX - touchDownX > swipeThreshold) {
                    //向右滑动
                }
            }
            return false;
        });

        bindLikeState(likeView, likeView2, bean);

        rootView.setTag(bean.getUserId());
        container.addView(rootView);
        // The page view itself is the key object, which is what the identity check in
        // isViewFromObject relies on.
        return rootView;
    }

    /**
     * Unliked beans get the pulsing like icon with a tap handler. Liked beans go straight to the
     * second icon.
     */
    private void bindLikeState(ImageView likeView, ImageView likeView2, MeetPhotoBean bean) {
        if (!bean.getAsset().isHas_thumbs_up()) {
            likeView.setVisibility(View.VISIBLE);
            // Looked up on likeView2 itself, which returns that same view because its own id
            // matches.
            View _likeView2 = likeView2.findViewById(R.id.iv_like2);
            _likeView2.setVisibility(View.GONE);
            likeView.setImageResource(R.drawable.ic_meet_photo_vp_like);
            // Pulses between 1.0 and 0.8 every 300 ms until a tap or page removal cancels it.
            final ObjectAnimator oaX = ObjectAnimator.ofFloat(likeView, "scaleX", 1.0f, 0.8f);
            oaX.setRepeatCount(ValueAnimator.INFINITE);
            oaX.setRepeatMode(ValueAnimator.REVERSE);
            final ObjectAnimator oaY = ObjectAnimator.ofFloat(likeView, "scaleY", 1.0f, 0.8f);
            oaY.setRepeatCount(ValueAnimator.INFINITE);
            oaY.setRepeatMode(ValueAnimator.REVERSE);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(oaX).with(oaY);
            animatorSet.setDuration(300);
            animatorSet.start();
            // Lets destroyItem find and cancel this pulse when the page is removed.
            likeView.setTag(R.id.iv_like, animatorSet);
            likeView.setOnClickListener(v -> {
                // The flag is set before the request is sent, so further taps while it is pending
                // open MyLikeActivity instead of sending a second like. A failed request clears
                // the flag again.
                if (!bean.getAsset().isHas_thumbs_up()) {
                    bean.getAsset().setHas_thumbs_up(true);
                    animatorSet.cancel();
                    playLikeAnimation(likeView, likeView2, bean);
                } else {
                    context.startActivity(new Intent(context, MyLikeActivity.class));
                }
            });
        } else {
            showLikedState(likeView, likeView2);
        }
    }

    /**
     * This is the final liked state: the first icon is hidden, and the second one opens
     * MyLikeActivity when tapped.
     */
    private void showLikedState(ImageView likeView, ImageView likeView2) {
        likeView.setVisibility(View.GONE);
        likeView2.setVisibility(View.VISIBLE);
        likeView2.setOnClickListener(v -> context.startActivity(new Intent(context, MyLikeActivity.class)));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
