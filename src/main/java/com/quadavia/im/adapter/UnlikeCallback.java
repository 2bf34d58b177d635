/*
 * Handles the reply to an unlike sent for one MeetVideoAdapter row, and on success restores the
 * plain like icon and lowers the count.
 */
package com.quadavia.im.adapter;

import com.quadavia.im.R;
import com.quadavia.im.bean.event.EventSocialAction;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.helper.MessageSender;

import de.greenrobot.event.EventBus;

class UnlikeCallback implements MessageSender.SendCallback{

    final MeetVideoAdapter.VideoViewHolder holder;
    final MeetPhotoBean.AssetBean asset;
    final MeetPhotoBean photo;
    final MeetVideoAdapter parent;

    UnlikeCallback(MeetVideoAdapter parent, MeetVideoAdapter.VideoViewHolder holder, MeetPhotoBean.AssetBean asset, MeetPhotoBean photo){
        this.parent = parent;
        this.holder = holder;
        this.asset = asset;
        this.photo = photo;
    }

    @Override
    public void onSuccess(){
        parent.setDrawableTop(R.drawable.ic_meet_video_like, holder.likeText);
        // The count is lowered by one locally and stored on the asset so later binds show it; e.g.
        // 13 becomes 12.
        int total = asset.getTotal_thumbs_up() - 1;
        asset.setTotal_thumbs_up(total);
        asset.setHas_thumbs_up(false);
        holder.likeText.setText(total + "");
        // Posts an event with the photo owner's user id, using a different action code than
        // LikeCallback; a failure leaves the row unchanged.
        EventBus.getDefault().post(new EventSocialAction(photo.getUserId(), 2));
    }

    @Override
    public void onFailure(){
    }
}
