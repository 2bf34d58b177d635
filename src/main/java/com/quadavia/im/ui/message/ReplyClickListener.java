/*
 * Handles the reply icon on a conversation row: for rooms it first shows a blocking dialog when
 * groupStatus is 1, 2 or 3, then requires a live connection, and finally opens a reply dialog
 * titled with the row's nickname and showing the row's current text. Sending is handed to
 * ReplySendCallback, which reads the adapter, friend and views held here.
 */
package com.quadavia.im.ui.message;

import android.view.View;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.MessageDialog2;

class ReplyClickListener implements View.OnClickListener {

  /**
   * Package-visible so ReplySendCallback can reach the adapter, the activity behind it and the
   * friend.
   */
  final GroupUnitActivity.MessageAdapter adapter;
  final Friend friend;
  final TextView nickNameView;
  final TextView contentView;

  ReplyClickListener(GroupUnitActivity.MessageAdapter adapter, Friend friend, TextView nickNameView, TextView contentView) {
    super();
    this.adapter = adapter;
    this.friend = friend;
    this.nickNameView = nickNameView;
    this.contentView = contentView;
  }

  @Override
  public void onClick(View v) {
    if (friend.getRoomFlag() != 0) {
      int groupStatus = friend.getGroupStatus();
      if (1 == groupStatus) {
        // 被踢
        MessageDialog2 dialog = new MessageDialog2(adapter.a);
        dialog.setMessage(adapter.getActivity().getString(R.string.tip_been_kick), null);
        dialog.show();
        return;
      } else if (2 == groupStatus) {
        // 群被解散
        MessageDialog2 dialog = new MessageDialog2(adapter.a);
        dialog.setMessage(adapter.getActivity().getString(R.string.tip_disbanded), null);
        dialog.show();
        return;
      } else if (3 == groupStatus) {
        // 群被禁用
        int stringId = R.string.tip_disbanded;
        if (friend.isVideoMatchRoom()) {
          stringId = R.string.tip_group_disable_by_service_video_match;
        }
        MessageDialog2 dialog = new MessageDialog2(adapter.a);
        dialog.setMessage(adapter.getActivity().getString(stringId), null);
        dialog.show();
        return;
      }
    }
    // An offline user gets a toast and no dialog opens.
    if (!adapter.getActivity().loginManager.isConnected()) {
      ToastUtils.show(adapter.a, R.string.tip_xmpp_offline);
      return;
    }
    DialogHelper.showReplyDialog(adapter.a, adapter.getActivity()
            .getString(R.string.title_replay_place_holder, nickNameView.getText()
                    .toString()), contentView.getText()
            .toString(), new ReplySendCallback(this));
  }
}
