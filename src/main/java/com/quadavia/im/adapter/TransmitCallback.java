/*
 * Runs after a share succeeds. It adds one to the share count in the card's AssetBean and shows
 * the new value on the share label; on failure neither changes.
 */
package com.quadavia.im.adapter;

import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.helper.MessageSender;

class TransmitCallback implements MessageSender.SendCallback {
    final MeetVideoAdapter adapter;
    final MeetPhotoBean.AssetBean asset;
    final MeetVideoAdapter.VideoViewHolder holder;

        TransmitCallback(MeetVideoAdapter videoAdapter, MeetPhotoBean.AssetBean assetBean, MeetVideoAdapter.VideoViewHolder videoViewHolder) {
            this.adapter = videoAdapter;
            this.asset = assetBean;
            this.holder = videoViewHolder;
        }

        @Override
        public void onSuccess() {
            // Writing to the shared AssetBean keeps later binds consistent; for example, a count
            // of 4 becomes 5 on the label and in the bean.
            int transmitCount = this.asset.getTransmit_count() + 1;
            this.asset.setTransmit_count(transmitCount);
            this.holder.shareText.setText(transmitCount + "");
        }

        @Override
        public void onFailure() {
        }
}
