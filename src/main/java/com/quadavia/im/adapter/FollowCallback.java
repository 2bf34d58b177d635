/*
 * Runs after a follow request succeeds and updates the video card that sent it. It switches the
 * follow icon to the followed state, adds one to the fan count in the shared AssetBean and on the
 * label, and posts an EventSocialAction with action code 3 on the default EventBus for other
 * screens. On failure nothing changes, so the card keeps its unfollowed look.
 */
package com.quadavia.im.adapter;

import com.quadavia.im.R;
import com.quadavia.im.bean.event.EventSocialAction;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.helper.MessageSender;

import de.greenrobot.event.EventBus;

class FollowCallback implements MessageSender.SendCallback {
    final MeetVideoAdapter adapter;
    final MeetPhotoBean.AssetBean assetBean;
    final MeetPhotoBean bean;
    final MeetVideoAdapter.VideoViewHolder holder;

        FollowCallback(MeetVideoAdapter videoAdapter, MeetVideoAdapter.VideoViewHolder videoViewHolder, MeetPhotoBean.AssetBean assetBean, MeetPhotoBean meetPhotoBean) {
            this.adapter = videoAdapter;
            this.holder = videoViewHolder;
            this.assetBean = assetBean;
            this.bean = meetPhotoBean;
        }

        @Override
        public void onSuccess() {
            this.adapter.setDrawableTop(R.drawable.ic_meet_video_followed, this.holder.followText);
            // The AssetBean is the same object that MeetVideoAdapter binds from, so a fan count of
            // 12 becomes 13 both here and on any later rebind. Setting has_concerned makes the
            // next tap on the follow label send an unfollow.
            int fansCount = this.assetBean.getFansCount() + 1;
            this.assetBean.setFansCount(fansCount);
            this.assetBean.setHas_concerned(true);
            this.holder.followText.setText(fansCount + "");

            EventBus.getDefault().post(new EventSocialAction(this.bean.getUserId(), 3));
        }

        @Override
        public void onFailure() {
        }
}
