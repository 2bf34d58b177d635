/*
 * Runs a vertical feed of full-screen video cards in a RecyclerView. onBindViewHolder sizes each
 * card to its poster, sets a proxied video path and binds the user info and the follow, like and
 * share counters; taps on these go through MessageSender with callback objects that update the
 * same AssetBean and holder. Binding does not start playback: the owning screen calls setupPlayer
 * on the current holder, updateProgress from a timer, updatePlayback to pause or resume, and
 * releasePlayer when leaving it. These calls share a single rotationAnimator that spins the
 * playing avatar, plus a paused flag for a pause the user chose.
 */
package com.quadavia.im.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.MessageSender;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ScreenUtils;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.MyVideoView;

import java.util.List;

public class MeetVideoAdapter extends RecyclerView.Adapter<MeetVideoAdapter.VideoViewHolder> {

    private Context context;
    private List<MeetPhotoBean> videos;

    /**
     * Gives the logged-in user for the self-action checks and is passed to each MessageSender.
     */
    private AppContext host;

    /**
     * Serves as the anchor for the share popup that showRecommendPopup opens.
     */
    private View anchorView;

    private int screenWidth, screenHeight;

    /**
     * Created lazily by startRotation, paused on pause, and cancelled and cleared by
     * releasePlayer, so the next setupPlayer builds a new one on the new avatar instead of
     * resuming the old view.
     */
    private ObjectAnimator rotationAnimator;

    /**
     * Set to true only when a tap on the play button pauses the video; while it is true,
     * updatePlayback(holder, true) does not resume.
     */
    private boolean paused;

    public boolean isPaused() {

        return paused;
    }

    /**
     * Installs the listeners and starts the video. The info listener waits for the first rendered
     * frame, then fades out the cover over 200 ms, hides the loading bar, resets and shows the
     * progress bar, and starts the avatar rotation. The completion listener loops the clip by
     * resetting progress and starting again.
     */
    public void setupPlayer(RecyclerView.ViewHolder holder) {
        if (null == holder) {
            return;
        }
        final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        videoViewHolder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

            }
        });
        videoViewHolder.videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(final MediaPlayer mediaPlayer, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoViewHolder.coverImage.animate().alpha(0.0f).setDuration(200).start();
                    videoViewHolder.loadingBar.setVisibility(View.GONE);
                    // The maximum is the duration in ms minus 100; with updateProgress adding 50
                    // per call, a 10000 ms clip has a maximum of 9900, reached after 198 calls.
                    videoViewHolder.progressBar.setMax(mediaPlayer.getDuration() - 100);
                    videoViewHolder.progressBar.setVisibility(View.VISIBLE);
                    videoViewHolder.progressBar.setProgress(0);

                    startRotation(videoViewHolder.avatarView);
                }
                return false;
            }
        });

        videoViewHolder.videoView.start();

        videoViewHolder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoViewHolder.progressBar.setProgress(0);
                videoViewHolder.videoView.start();
            }
        });
        // Toggles playback: pausing shows the play button at 70% opacity and pauses the avatar
        // rotation, and resuming hides the button and starts or resumes the rotation.
        videoViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoViewHolder.videoView.isPlaying()) {
                    videoViewHolder.playButton.animate().alpha(0.7f).start();
                    videoViewHolder.videoView.pause();

                    paused = true;

                    if (null != rotationAnimator) {
                        rotationAnimator.pause();
                    }
                } else {
                    videoViewHolder.playButton.animate().alpha(0.0f).start();
                    videoViewHolder.videoView.start();

                    paused = false;

                    startRotation(videoViewHolder.avatarView);
                }
            }
        });
    }

    /**
     * Stops playback and brings the cover back to full opacity, so the poster shows when the card
     * comes back; the animator is dropped so it is not left on this avatar.
     */
    public void releasePlayer(RecyclerView.ViewHolder holder) {
        if (null == holder) {
            return;
        }
        final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        videoViewHolder.videoView.stopPlayback();

        videoViewHolder.coverImage.animate().alpha(1).start();
        videoViewHolder.playButton.animate().alpha(0.0f).start();

        if (null != rotationAnimator) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
    }

    /**
     * Adds a fixed 50 to the progress instead of reading the player position, so the bar matches
     * playback time only if the caller runs this about every 50 ms while playing.
     */
    public void updateProgress(RecyclerView.ViewHolder holder) {
        if (null == holder) {
            return;
        }
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        if (videoViewHolder.videoView.isPlaying()) {
            videoViewHolder.progressBar.setProgress(videoViewHolder.progressBar.getProgress() + 50);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * With playing false, it pauses a running video but leaves the paused flag as it is, so the
     * user's own choice survives; with playing true, it resumes only if the user has not paused.
     */
    public void updatePlayback(RecyclerView.ViewHolder holder, boolean playing) {
        if (null == holder) {
            return;
        }
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        if (videoViewHolder.videoView.isPlaying() && !playing) {
            videoViewHolder.playButton.animate().alpha(0.7f).start();
            videoViewHolder.videoView.pause();

            if (null != rotationAnimator) {
                rotationAnimator.pause();
            }
        } else if (!paused && playing) {
            videoViewHolder.playButton.animate().alpha(0.0f).start();
            videoViewHolder.videoView.start();

            startRotation(videoViewHolder.avatarView);
        }
    }

    /**
     * Holds the card's views, found once when the holder is created, so binding does not look them
     * up again.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        MyVideoView videoView;
        ImageView coverImage;
        ImageView playButton;
        LinearLayout nicknameLayout;
        RoundedImageView avatarView;
        ImageView genderIcon;
        TextView nicknameText;
        ImageView authIcon;

        TextView followText;
        TextView likeText;
        TextView shareText;

        TextView descriptionText;
        ProgressBar progressBar;
        ProgressBar loadingBar;

        public VideoViewHolder(View view) {
            super(view);
            videoView = view.findViewById(R.id.video_view);
            coverImage = view.findViewById(R.id.video_cover);
            playButton = view.findViewById(R.id.btn_video_play);

            nicknameLayout = view.findViewById(R.id.ll_nickname);
            avatarView = view.findViewById(R.id.iv_avatar);
            genderIcon = view.findViewById(R.id.iv_gender);
            nicknameText = view.findViewById(R.id.tv_nickname);
            authIcon = view.findViewById(R.id.iv_auth);

            followText = view.findViewById(R.id.tv_follow);
            likeText = view.findViewById(R.id.tv_like);
            shareText = view.findViewById(R.id.tv_share);

            descriptionText = view.findViewById(R.id.tv_description);
            progressBar = view.findViewById(R.id.progressBar);

            loadingBar = view.findViewById(R.id.progressBar_loading);
        }
    }

    /**
     * Screen size is read once here and used to fit each poster in onBindViewHolder.
     */
    public MeetVideoAdapter(Context context, List<MeetPhotoBean> list, AppContext host, View anchorView) {
        this.context = context;
        videos = list;

        this.host = host;
        this.anchorView = anchorView;

        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meet_video, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * The first call builds a 6 s linear rotation that repeats without end; later calls only
     * resume that animator, even when a different view is passed, which is why releasePlayer
     * clears it.
     */
    private void startRotation(final View view) {
        if (null == rotationAnimator) {
            rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
            rotationAnimator.setDuration(6000);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.start();
        } else {
            rotationAnimator.resume();
        }
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        final MeetPhotoBean videoBean = videos.get(position);
        // Tags the cover with its bean so the Glide callback can tell whether the holder was
        // rebound while loading.
        holder.coverImage.setTag(R.id.video_cover, videoBean);

        Glide.with(context)
                .load(videoBean.getPoster())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bp, GlideAnimation<? super Bitmap> transition) {
                        // The holder was recycled for another video before this bitmap arrived, so
                        // the bitmap is dropped.
                        if (holder.coverImage.getTag(R.id.video_cover) != videoBean) {
                            return;
                        }
                        holder.coverImage.setImageBitmap(bp);
                        int height = bp.getHeight();
                        int width = bp.getWidth();
                        // Fits to the screen width first. On a 1080x1920 screen, a 720x1280 poster
                        // gives 1080*1280/720 = 1920, which fits, so the size is 1080x1920. A
                        // 720x1440 poster gives 2160, which is too tall, so it fits the height
                        // instead: 720*1920/1440 = 960 wide by 1920 high.
                        int fixHeight = screenWidth * height / width;
                        if (fixHeight <= screenHeight) {
                            holder.videoView.setFixSize(screenWidth, fixHeight);
                        } else {
                            holder.videoView.setFixSize(bp.getWidth() * screenHeight / bp.getHeight(), screenHeight);
                        }
                        holder.videoView.requestLayout();
                    }
                });

        // The URL goes through the application's proxy; only the path is set here, and setupPlayer
        // starts playback.
        String videoUrl = MyApplication.getProxy(context).getProxyUrl(videoBean.getUrl());
        holder.videoView.setVideoPath(videoUrl);

        holder.nicknameText.setTextColor(context.getResources().getColor(R.color.white));
        holder.nicknameText.setText(videoBean.getNickname());
        holder.descriptionText.setText(videoBean.getRemark());

        holder.descriptionText.setText(videoBean.getRemark());

        // Shown on each bind and hidden by setupPlayer's info listener once the first frame
        // renders.
        holder.loadingBar.setVisibility(View.VISIBLE);

        ImageLoader2.getInstance().displayAvatar(videoBean.getUserId(), videoBean.getAvatarUrl(), holder.avatarView);

        holder.avatarView.setOnClickListener(view -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            UserInfoActivity.start(context, videoBean.getUserId());
        });

        if (1 == videoBean.getSex()) {
            holder.genderIcon.setImageResource(R.drawable.ic_meet_user_info_mr);
        } else {
            holder.genderIcon.setImageResource(R.drawable.ic_meet_user_info_ms);
        }

        // The AssetBean is shared with the callbacks, which change its counts and flags; the next
        // bind and the next tap read those changes.
        final MeetPhotoBean.AssetBean assetBean = videoBean.getAsset();
        if (Friend.isZYStaff(videoBean.getUserId())) {
            holder.authIcon.setVisibility(View.VISIBLE);
            holder.authIcon.setImageResource(R.drawable.ic_tag_staff);
        } else if (videoBean.isIdcardAudit()) {
            holder.authIcon.setVisibility(View.VISIBLE);
            holder.authIcon.setImageResource(R.drawable.ic_meet_auth);
        } else {
            holder.authIcon.setVisibility(View.GONE);
        }

        holder.followText.setText(assetBean.getFansCount() + "");
        if (assetBean.isHas_concerned()) {
            setDrawableTop(R.drawable.ic_meet_video_followed, holder.followText);
        } else {
            setDrawableTop(R.drawable.ic_meet_video_follow, holder.followText);
        }

        // Taps on your own video show a "cannot follow yourself" toast. Otherwise has_concerned
        // picks unfollow or follow, and the flag changes only in the callback's onSuccess.
        holder.followText.setOnClickListener(view -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            if (host.getLoginUser().getUserId().equals(videoBean.getUserId())) {
                ToastUtils.showToast(context, "不能关注自己");
                return;
            }
            if (assetBean.isHas_concerned()) {
                new MessageSender(context, host).postCancelFollow(videoBean.getUserId(),
                        new UnfollowCallback(this, holder, assetBean, videoBean));
            } else {
                MessageSender sender = new MessageSender(context, host);
                sender.postFollow(videoBean.getUserId(),
                        new FollowCallback(this, holder, assetBean, videoBean));
            }
        });

        holder.likeText.setText(assetBean.getTotal_thumbs_up() + "");
        if (assetBean.isHas_thumbs_up()) {
            setDrawableTop(R.drawable.ic_meet_video_liked, holder.likeText);
        } else {
            setDrawableTop(R.drawable.ic_meet_video_like, holder.likeText);
        }

        // Same pattern as follow, with the like flag choosing between cancelling and sending a
        // like, and a "cannot like yourself" toast for your own video.
        holder.likeText.setOnClickListener(view -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            if (host.getLoginUser().getUserId().equals(videoBean.getUserId())) {
                ToastUtils.showToast(context, "不能喜欢自己");
                return;
            }
            if (assetBean.isHas_thumbs_up()) {
                new MessageSender(context, host).postCancelLike(videoBean.getUserId(),
                        new UnlikeCallback(this, holder, assetBean, videoBean));
            } else {
                MessageSender sender = new MessageSender(context, host);
                sender.postLike(videoBean.getUserId(),
                        new LikeCallback(this, holder, assetBean, videoBean));
            }
        });

        holder.shareText.setText(assetBean.getTransmit_count() + "");

        // Opens the share popup for this user; on success, TransmitCallback raises the share
        // count.
        holder.shareText.setOnClickListener(view -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            if (host.getLoginUser().getUserId().equals(videoBean.getUserId())) {
                ToastUtils.showToast(context, "不能转发自己");
                return;
            }
            MessageSender sender = new MessageSender(context, host);
            sender.showRecommendPopup(videoBean.getNickname(), videoBean.getUserId(), anchorView,
                    new TransmitCallback(this, assetBean, holder));
        });

        holder.nicknameLayout.setOnClickListener(view -> openUserInfo(videoBean.getUserId()));
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so the bounds are set to the drawable's
     * minimum size; the other three sides are cleared.
     */
    void setDrawableTop(int imageResId, TextView textView) {
        Drawable drawable = context.getResources().getDrawable(imageResId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    private void openUserInfo(String userId) {
        UserInfoActivity.start(context, userId);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

}
