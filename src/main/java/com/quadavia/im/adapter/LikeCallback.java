/*
 * Handles the reply to a like sent for one MeetVideoAdapter row, and on success updates that row's
 * like icon and count.
 */
package com.quadavia.im.adapter;

import com.quadavia.im.R;
import com.quadavia.im.bean.event.EventSocialAction;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.helper.MessageSender;

import de.greenrobot.event.EventBus;

class LikeCallback implements MessageSender.SendCallback{

    final MeetVideoAdapter.VideoViewHolder holder;
    final MeetPhotoBean.AssetBean asset;
    final MeetPhotoBean photo;
    final MeetVideoAdapter parent;

    LikeCallback(MeetVideoAdapter parent, MeetVideoAdapter.VideoViewHolder holder, MeetPhotoBean.AssetBean asset, MeetPhotoBean photo){
        this.parent = parent;
        this.holder = holder;
        this.asset = asset;
        this.photo = photo;
    }

    @Override
    public void onSuccess(){
        parent.setDrawableTop(R.drawable.ic_meet_video_liked, holder.likeText);
        // The count is raised by one locally and stored on the asset so later binds show it; e.g.
        // 12 becomes 13.
        int total = asset.getTotal_thumbs_up() + 1;
        asset.setTotal_thumbs_up(total);
        asset.setHas_thumbs_up(true);
        holder.likeText.setText(total + "");
        // Posts an event with the photo owner's user id so subscribers can react; a failure leaves
        // the row unchanged.
        EventBus.getDefault().post(new EventSocialAction(photo.getUserId(), 1));
    }

    @Override
    public void onFailure(){
    }
}
