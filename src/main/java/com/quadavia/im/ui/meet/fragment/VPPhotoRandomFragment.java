/*
 * Fetches a random batch of photos and shows one per page in a ViewPager with a depth transition,
 * rebuilding the pager whenever a non-empty batch arrives. lazyLoad starts the photo request,
 * checks whether the user has uploaded photos, shows a one-time intro dialog and registers for
 * EventBus events. The uploadPromptAllowed flag decides whether moving past the tenth page shows
 * an upload prompt and jumps back. It is set by the upload check, activity results and user-info
 * events. Social-action events update the like state of matching photos and the like icon on any
 * attached page for that user.
 */
package com.quadavia.im.ui.meet.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.youth.banner.transformer.DepthPageTransformer;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.adapter.meet.PhotoPagerAdapter;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.event.EventSocialAction;
import com.quadavia.im.bean.event.EventUserInfo;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.bean.me.MyPhotoBean;
import com.quadavia.im.helper.TipsDialog;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.ui.me.photo.MyPhotoActivity;
import com.quadavia.im.util.Constants;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class VPPhotoRandomFragment extends LazyLoadFragment {

    /**
     * Shared with PhotoPagerAdapter; showPhotos replaces its contents in place before the pager is
     * rebuilt.
     */
    private List<MeetPhotoBean> photos = new ArrayList<>();
    private PhotoPagerAdapter vpAdapter;
    private ViewPager viewPager;
    /**
     * Kept as a field so the click listener created inside the dialog can dismiss it.
     */
    private Dialog introDialog;

    /**
     * 为 false 时弹出上传提示
     */
    private boolean uploadPromptAllowed = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_vp_photo;
    }

    private void loadIfReady() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        HttpClient.get()
                .url(AppContext.getConfig().meetPhotoRandomUrl)
                .params(params)
                .build()
                .execute(new ListCallback<MeetPhotoBean>(MeetPhotoBean.class) {
                    @Override
                    public void onResponse(ApiResult<MeetPhotoBean> result) {
                        if (result.getResultCode() == 1) {
                            // showPhotos ignores an empty batch, so a refresh that returns nothing
                            // keeps the current photos on screen.
                            showPhotos(result.getData());

                        } else {
                            if (TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtils.showToast(getActivity(), R.string.data_exception);
                            } else {
                                ToastUtils.showToast(getActivity(), result.getResultMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetworkError(getActivity());
                    }
                });
    }


    private void findViewPager() {
        viewPager = (ViewPager) getView().findViewById(R.id.view_pager);
    }


    private void showIntroDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.TranslucentDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_meet_photo_fliing, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        // Back and outside touches cannot cancel this dialog. Tapping the image is the only way
        // out, and it also stores the preference that stops lazyLoad from showing the dialog
        // again.
        iv.setOnClickListener(v -> {
            introDialog.dismiss();
            PreferenceUtil.putBoolean(MyApplication.getInstance(), Constants.MEET_PHOTO_GUIDE_SHOWN, true);
        });
        builder.setView(view);
        introDialog = builder.create();
        introDialog.setCanceledOnTouchOutside(false);
        introDialog.setCancelable(false);
        introDialog.show();
    }

    private void setupPager() {
        // A new adapter and page listener are created for every non-empty batch, and the new
        // adapter starts the pager again from its first page.
        vpAdapter = new PhotoPagerAdapter(getActivity(), photos, loginManager);
        viewPager.setAdapter(vpAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //翻过第十页且未上传照片时，弹出上传提示
                if (position > 9 && !uploadPromptAllowed) {
                    // Index 10 is the eleventh page. Both buttons send the pager back to index 9,
                    // so pages beyond the tenth stay out of reach while the flag is false.
                    new TipsDialog(getActivity()).showTwoButtonTips("想看更多" + (AppContext.getUser().getSex() == 1 ? "美女" : "帅哥") + "，请上传你的靓照。",
                            "马上上传", v -> {
                                Intent intent = new Intent(getActivity(), MyPhotoActivity.class);
                                startActivity(intent);
                                viewPager.setCurrentItem(9);
                            }, "暂不上传", v -> viewPager.setCurrentItem(9));
                }
                // Fires on the final page: with 20 photos, selecting index 19 offers a refresh
                // that loads a new random batch. This check is separate from the one above, so
                // with 11 or more photos the last page can raise both dialogs.
                if (position + 1 == photos.size()) {
                    new TipsDialog(getActivity()).showTwoButtonTips("本次随机推荐的" + (AppContext.getUser().isMan() ? "美女" : "帅哥") + "已经看完，点刷新，再重新推荐一次", "刷新", v -> {
                        loadIfReady();
                    }, "取消", null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to three pages on each side attached. findItemViewByTag only searches attached
        // children, so like updates reach only those pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        //通过反射调小翻页所需的滑动距离
        Field mField;
        try {

            // mFlingDistance is a private ViewPager field holding the minimum fling distance in
            // pixels; at 1, almost any fling turns the page. If the field is missing or
            // inaccessible, the error is printed and the default distance stays.
            mField = viewPager.getClass().getDeclaredField("mFlingDistance");
            mField.setAccessible(true);
            mField.set(viewPager, 1);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }


    /**
     * 检查上传状态信息
     */
    private void checkUploadStatus() {
        // Users matched by either Friend check skip the request, so their flag keeps its initial
        // true value.
        if (Friend.isZYPublicId(AppContext.getUser().getUserId()) || Friend.isZYStaff(AppContext.getUser().getUserId())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        HttpClient.get()
                .url(AppContext.getConfig().myPhotoListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<MyPhotoBean>(MyPhotoBean.class) {
                    @Override
                    public void onResponse(ApiResult<MyPhotoBean> result) {
                        if (result.getResultCode() == 1) {

                            // True once the server lists at least one photo for the user. Errors
                            // and other result codes leave the flag unchanged.
                            uploadPromptAllowed = !StringUtils2.isEmpty(result.getData());

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Any RESULT_OK re-allows paging past the tenth page, whatever the request code.
        uploadPromptAllowed = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of lazyLoad.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the first attached child whose tag equals the given string, or null if none matches;
     * onSocialAction passes a user id here.
     */
    private View findItemViewByTag(String tag) {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View view = viewPager.getChildAt(i);
            if (view.getTag().equals(tag)) {
                return view;
            }
        }
        return null;
    }

    @Override
    protected void lazyLoad() {
        findViewPager();
        loadIfReady();
        checkUploadStatus();
        // The intro dialog keeps appearing on each lazy load until its image has been tapped once.
        if (!PreferenceUtil.getBoolean(MyApplication.getInstance(), Constants.MEET_PHOTO_GUIDE_SHOWN, false)) {
            showIntroDialog();
        }

        EventBus.getDefault().register(this);
    }

    private void showPhotos(List<MeetPhotoBean> photos) {
        if (StringUtils2.isEmpty(photos)) {
            return;
        }
        this.photos.clear();
        this.photos.addAll(photos);
        setupPager();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserInfoEvent(EventUserInfo event) {

        // Type 2 re-allows the pages beyond the tenth. Type 3 locks them again and pulls the pager
        // back to index 9 if it is already past it.
        if (event.getType() == 2) {

            uploadPromptAllowed = true;

        } else if (event.getType() == 3) {
            uploadPromptAllowed = false;

            if (viewPager.getCurrentItem() >= 10) {
                viewPager.setCurrentItem(9);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSocialAction(EventSocialAction event) {
        String userId = event.getUserId();
        // Every photo from the event's user is updated, not only the first. Type 1 sets the
        // thumbs-up flag, type 2 clears it, and other types change nothing.
        for (int i = 0; i < photos.size(); i++) {
            MeetPhotoBean photoBean = photos.get(i);
            if (userId.equals(photoBean.getUserId())) {
                switch (event.getType()) {
                    case 1:
                        photoBean.getAsset().setHas_thumbs_up(true);

                        View currentView1 = findItemViewByTag(userId);
                        updateLikeIcon(currentView1, true);
                        break;

                    case 2:

                        photoBean.getAsset().setHas_thumbs_up(false);
                        View currentView2 = findItemViewByTag(userId);
                        updateLikeIcon(currentView2, false);
                        break;
                }
            }
        }
    }

    private void updateLikeIcon(View currentView, boolean isLike) {

        if (currentView == null) {
            return;
        }

        ImageView ivLike = (ImageView) currentView.findViewById(R.id.iv_like);
        ImageView ivLike2 = (ImageView) currentView.findViewById(R.id.iv_like2);

        // The running pulse is stored on the icon under R.id.iv_like. Cancelling it first stops
        // repeated calls from stacking endless animations on the same view.
        Object runningPulse = ivLike.getTag(R.id.iv_like);
        if (runningPulse instanceof AnimatorSet) {
            ((AnimatorSet) runningPulse).cancel();
            ivLike.setTag(R.id.iv_like, null);
        }
        // Not liked: the first icon is shown with a pulse that scales it between 1 and 0.8,
        // reversing forever at 300 ms per direction. Liked: the first icon is hidden and the
        // second is shown instead.
        if (!isLike) {
            ivLike.setVisibility(View.VISIBLE);
            ivLike2.findViewById(R.id.iv_like2).setVisibility(View.GONE);
            ivLike.setImageResource(R.drawable.ic_meet_photo_vp_like);

            ObjectAnimator animator01 = ObjectAnimator.ofFloat(ivLike, "scaleX", 1, 0.8f);
            animator01.setRepeatCount(-1);
            animator01.setRepeatMode(ValueAnimator.REVERSE);
            ObjectAnimator animator02 = ObjectAnimator.ofFloat(ivLike, "scaleY", 1, 0.8f);
            animator02.setRepeatCount(-1);
            animator02.setRepeatMode(ValueAnimator.REVERSE);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator01).with(animator02);
            animatorSet.setDuration(300);
            animatorSet.start();
            ivLike.setTag(R.id.iv_like, animatorSet);

        } else {
            ivLike.setVisibility(View.GONE);
            ivLike2.setVisibility(View.VISIBLE);

        }
    }


}
