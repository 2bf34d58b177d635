/*
 * Runs after an unfollow request succeeds. It sets the follow icon back, takes one off the fan
 * count in the shared AssetBean and the label, clears has_concerned so the next tap sends a
 * follow, and posts an EventSocialAction with action code 4 on the default EventBus. On failure
 * nothing changes.
 */
package com.quadavia.im.adapter;

import com.quadavia.im.R;
import com.quadavia.im.bean.event.EventSocialAction;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.helper.MessageSender;

import de.greenrobot.event.EventBus;

class UnfollowCallback implements MessageSender.SendCallback {
    final MeetVideoAdapter adapter;
    final MeetPhotoBean.AssetBean assetBean;
    final MeetPhotoBean bean;
    final MeetVideoAdapter.VideoViewHolder holder;

        UnfollowCallback(MeetVideoAdapter videoAdapter, MeetVideoAdapter.VideoViewHolder videoViewHolder, MeetPhotoBean.AssetBean assetBean, MeetPhotoBean meetPhotoBean) {
            this.adapter = videoAdapter;
            this.holder = videoViewHolder;
            this.assetBean = assetBean;
            this.bean = meetPhotoBean;
        }

        @Override
        public void onSuccess() {
            this.adapter.setDrawableTop(R.drawable.ic_meet_video_follow, this.holder.followText);
            // The bean is the one MeetVideoAdapter binds from, so a count of 13 becomes 12 here
            // and on any later rebind.
            int fansCount = this.assetBean.getFansCount() - 1;
            this.assetBean.setFansCount(fansCount);
            this.assetBean.setHas_concerned(false);
            this.holder.followText.setText(fansCount + "");
            EventBus.getDefault().post(new EventSocialAction(this.bean.getUserId(), 4));
        }

        @Override
        public void onFailure() {
        }
}
