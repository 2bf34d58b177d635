/*
 * Binds one chat message row: a subclass picks the layout, finds its content views and fills them,
 * while this base class handles the shared header (avatar, nickname, time, send state, read
 * status, select box), click routing and read marking. The host calls bindDirection to pick the
 * layout, then bindViews on the inflated view, then bindSender for each message. Fields such as
 * isGroup, friendId, conversationId, context and showReadCount are set from outside. They must be
 * in place before these calls, because both the header setup and the read logic read them.
 */
package com.quadavia.im.view.chatHolder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.bean.message.MucRoomMember;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.helper.AvatarHelper;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.view.HeadView;

import java.util.Map;

import org.jsoup.helper.StringUtil;

public abstract class ChatHolder implements View.OnLongClickListener, View.OnClickListener {

    public HeadView headView;

    public TextView nickNameView;

    public TextView timeView;

    public ProgressBar progressBar;

    public ImageView failedView;

    public CheckBox selectBox;

    //已读未读 OR 参与人数 OR 发送中
    public TextView readStatusView;

    public ImageView unreadView;

    public ImageView fireImage;

    public ChatMessage message;
    /**
     * Y offset of the last touch inside warpView, recorded by the touch listener set in bindSender
     * so the host can place a long-click menu.
     */
    public int touchY;
    public boolean isFromSelf;

    /**
     * While true, taps on warpView skip onContentClick but still reach the listener.
     */
    public boolean isSelectMode;

    public ChatHolderListener listener;
    public ChatHolderFactory.ChatHolderType holderType;

    public Map<String, String> stringMap;
    public Map<String, MucRoomMember> memberMap;

    public View warpView; //消息区域视图
    public String friendId;
    /**
     * In groups, decides whether read counts are shown and reported; when false, markAsRead only
     * updates the local record.
     */
    public boolean showReadCount = false;
    public boolean isGroup;
    public int itemPosition;
    public String fromUserName;
    public String conversationId;
    public Context context;

    public ChatHolder() {
    }

    /**
     * Stores the direction before returning the layout, because updateStatus, updateNickName and
     * the auto-read check in bindSender all read isFromSelf later.
     */
    public int bindDirection(boolean isFromSelf) {
        this.isFromSelf = isFromSelf;
        return getLayoutRes(isFromSelf);
    }

    public boolean showHeadView() {
        return true;
    }

    /**
     * 已读标记
     */
    public void markAsRead(ChatMessage message) {
        // The unread dot is hidden for every message, including ones that return early below.
        if (unreadView != null)
            unreadView.setVisibility(View.GONE);
        if (message.isMySend()) {
            return;
        }
        if (message.isSendRead()) return; //已经读过了
        // Group without read counts: the read flag is saved through ChatMessageManager and nothing
        // is broadcast.
        if (isGroup && !showReadCount) { //群组如果不需要上报已读状态 只把自己设为已读即可
            message.setSendRead(true);
            ChatMessageManager.getInstance().updateMessageRead(friendId, conversationId, message.getPacketId(), true);
        } else {
            // All other incoming cases hand the report to a receiver of the "Read" action; here
            // the flag is set only on the in-memory message.
            Intent intent = new Intent();
            intent.setAction("Read");
            Bundle bundle = new Bundle();
            bundle.putString("packetId", message.getPacketId());
            bundle.putBoolean("isGroup", isGroup);
            // A message whose sender equals its receiver is reported under friendId; any other
            // message is reported under conversationId.
            if (message.getFromUserId().equals(message.getToUserId())) {
                bundle.putString("friendId", friendId);
            } else {
                bundle.putString("friendId", conversationId);
            }
            bundle.putString("fromUserName", fromUserName);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
            message.setSendRead(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only taps on the content area in normal mode open the content, but the listener hears
        // every tap, including header, failed icon, select box and read-count taps.
        if (v == warpView && !isSelectMode) {
            onContentClick(v);
        }
        if (listener != null) {
            listener.onItemClick(v, this, message);
        }
    }

    protected abstract void onContentClick(View v);

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onItemLongClick(v, this, message);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    protected abstract void bindContent(ChatMessage message);

    protected abstract int getLayoutRes(boolean isFromSelf);

    protected abstract void initContentViews(View view);

    /**
     * initContentViews must set warpView, because bindSender attaches click handling to it after
     * binding.
     */
    public void bindViews(View view) {
        if (showHeadView())
            findHeaderViews(view);
        initContentViews(view);
        if (hasUnreadView()){
            unreadView = (ImageView) view.findViewById(R.id.unread_img_view);
        }
        if (showFireIcon()){
            fireImage = (ImageView) view.findViewById(R.id.iv_fire);
        }
    }

    private void findHeaderViews(View view) {
        headView = (HeadView) view.findViewById(R.id.chat_head_iv);
        nickNameView = (TextView) view.findViewById(R.id.nick_name);
        timeView = (TextView) view.findViewById(R.id.time_tv);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        failedView = (ImageView) view.findViewById(R.id.iv_failed);
        readStatusView = (TextView) view.findViewById(R.id.tv_read);
        selectBox = (CheckBox) view.findViewById(R.id.chat_msc);

        // Every header view must exist in the layout of a holder whose showHeadView is true; a
        // missing id throws here.
        failedView.setOnClickListener(this);
        headView.setOnClickListener(this);
        selectBox.setOnClickListener(this);
        // Avatar long press is wired only when isGroup was set before bindViews; it is not updated
        // later.
        if (isGroup) {
            headView.setOnLongClickListener(this);
        }
    }

    /**
     * Resolves avatar, nickname, group role and an id-card status from whichever sender type is
     * given. It then fills the header, lets the subclass bind content and wires click handling. If
     * autoMarkRead allows, it finally marks incoming messages that are not burn-after-read as
     * read.
     */
    public void bindSender(final ChatMessage message, Object messageSender, String roomId) {
        String avatarUrl = null;
        String nickName = "";
        int idCardStatus = 3;
        Integer groupRole = null;

        if (messageSender instanceof User) {
            User user = (User) messageSender;
            // Privacy defaults to 1 when unset; only 0 swaps in a placeholder drawable, the male
            // one for sex 1 and the female one otherwise, stored as a resource id string.
            int avatarPrivacy = PreferenceUtil.getInt(context, "avatar_privilege" + friendId, 1);
            if (avatarPrivacy == 0) {
                if (user.getSex() == 1) {
                    avatarUrl = String.valueOf(R.drawable.img_user_avatar_hidden_male);
                } else {
                    avatarUrl = String.valueOf(R.drawable.img_user_avatar_hidden_female);
                }
            } else {
                avatarUrl = user.getAvatarUrl();
            }
            // Status 2 wins over 3, and only senders matching neither check use the audit flag as
            // 1 or 0.
            if (Friend.isZYStaff(user.getUserId()))
                idCardStatus = 2;
            else if (Friend.isZYPublicId(user.getUserId()))
                idCardStatus = 3;
            else
                idCardStatus = user.isIdcardAudit() ? 1 : 0;

            nickName = user.getNickName();

        } else if (messageSender instanceof Friend) {
            Friend friend = (Friend) messageSender;
            if (Friend.isZYPublicId(friend.getUserId())) {
                // The drawable id is turned into a string so the numeric check below loads it as a
                // resource.
                avatarUrl = "" + AvatarHelper.getPublicIdAvatarRes(friend.getUserId()); //客服ID转为资源ID
            } else {
                avatarUrl = friend.getAvatarUrl();
            }
            if (Friend.isZYStaff(friend.getUserId()))
                idCardStatus = 2;
            else if (Friend.isZYPublicId(friend.getUserId()))
                idCardStatus = 3;
             else
                idCardStatus = friend.isIdcardAudit() ? 1 : 0;
            // A non-empty remark name takes priority over the nickname.
            nickName = StringUtils2.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName();
        } else if (messageSender instanceof MucRoomMember) {
            MucRoomMember member = (MucRoomMember) messageSender;
            groupRole = member.getRole();
            avatarUrl = member.getAvatarUrl();
            if (Friend.isZYStaff(member.getUserId()))
                idCardStatus = 2;
            else if (Friend.isZYPublicId(member.getUserId()))
                idCardStatus = 3;
            else
                idCardStatus = member.isIdcardAudit() ? 1 : 0;

            if (StringUtils2.isEmpty(member.getRemarkName())) {
                nickName = member.getNickName();
            } else {
                nickName = member.getRemarkName();
                // Only a remark name is written back to the stored message's sender name for this
                // room.
                ChatMessageManager.getInstance().updateMessageFromUserName(friendId, roomId, message.getPacketId(), nickName);
            }
        } else {
            // Any other sender type, null included, leaves an empty nickname and a null avatar,
            // with status 0.
            idCardStatus = 0;
        }
        // The name is set before updateNickName reads it back, and message is assigned before
        // bindContent and the click handlers use it.
        message.setFromUserName(nickName);
        this.message = message;

        if (showHeadView()) {
            // Header views only exist when showHeadView is true, so every header update is kept
            // inside this check.
            updateStatus(message);
            headView.setGroupRole(groupRole, idCardStatus);
            String userHeadId;
            String toId = message.getToId();
            // For example, toId "12345" has 5 characters and loads the avatar by getFromId; an
            // empty or 8-character toId uses getFromUserId.
            if (!TextUtils.isEmpty(toId) && toId.length() < 8){
                userHeadId = message.getFromId();
            }else {
                userHeadId = message.getFromUserId();
            }
            // A numeric avatar string is a drawable id from the branches above; anything else is
            // passed with the user id to AvatarHelper.
            if (StringUtil.isNumeric(avatarUrl)){  //资源id
                headView.getHeadImage().setImageResource(Integer.parseInt(avatarUrl));
            }else{
                AvatarHelper.getInstance().displayAvatar(userHeadId, avatarUrl, headView.getHeadImage());
            }
            updateNickName(message);
            selectBox.setChecked(message.isMoreSelected);
        }
        bindContent(message);

        if (warpView != null) {
            // When clicking is turned off, message type 28 keeps whatever click listener the view
            // already has; all others have it removed.
            if (canClick()) {
                warpView.setOnClickListener(this);
            } else if (this.message.getType() != 28) {
                warpView.setOnClickListener(null);
            }

            if (canLongClick()) {
                // Returns false so the touch is not consumed and the long click still fires after
                // touchY is recorded.
                warpView.setOnTouchListener((v, event) -> {
                    touchY = (int) event.getY();
                    return false;
                });
                warpView.setOnLongClickListener(this);
            } else {
                warpView.setOnLongClickListener(null);
            }
        }
        if (showFireIcon()){
            boolean isReadDel = message.getIsReadDel();
            fireImage.setVisibility(isReadDel ? View.VISIBLE : View.GONE);
        }
        // Burn-after-read and self-sent messages are never marked here.
        if (autoMarkRead() && !message.getIsReadDel() && !isFromSelf) {
            markAsRead(message);
        }
    }

    /**
     * Subclasses return true to have bindSender mark incoming messages as read as soon as they are
     * shown.
     */
    public boolean autoMarkRead() {
        return false;
    }

    private void updateStatus(final ChatMessage message) {
        // Incoming messages are always treated as delivered, state 1, whatever was stored.
        if (!isFromSelf) {
            if (message.getMessageState() != 1) {
                message.setMessageState(1);
            }
        }
        // 1 发送成功, 2 发送失败, 0 发送中
        boolean isSendSucess = message.getMessageState() == 1;
        if (isSendSucess) {
            if (!isGroup && isFromSelf) {

            } else if (isGroup){ //群消息

            }

            if (hasUnreadView()){
                // The dot shows only for delivered incoming messages that are unread and not
                // burn-after-read.
                boolean showUnread = !message.isSendRead() && !isFromSelf && !message.getIsReadDel();
                unreadView.setVisibility(showUnread ? View.VISIBLE : View.GONE);
            }
        }
        else if(hasUnreadView()){
            unreadView.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the label's space, so bubbles line up whether or not
        // the status shows.
        readStatusView.setVisibility(isSendSucess && ((!isGroup && isFromSelf) || (isGroup && showReadCount)) ? View.VISIBLE : View.INVISIBLE);
        setViewVisible(failedView, message.getMessageState() == 2);
        setViewVisible(progressBar, message.getMessageState() == 0);
        updateReadStatus(message);
    }

    private void updateNickName(ChatMessage message) {
        if (isGroup) {
            nickNameView.setVisibility(isFromSelf ? View.GONE : View.VISIBLE);
            nickNameView.setText(message.getFromUserName());
            // A stored size of 2 gives 2 + 15 - 1 = 16 sp; when readInt returns 0 it gives 14.
            int textSize = PreferenceUtil.readInt(context, "font_size") + 15 - 1;
            nickNameView.setTextSize(textSize);
        }
    }

    private void updateReadStatus(ChatMessage message) {
        // The listener is cleared first so a reused view does not keep read-count clicks from an
        // earlier group message.
        readStatusView.setOnClickListener(null);
        if (isGroup) {
            if (showReadCount) {
                int persons = message.getReadPersons();
                // For example, 3 readers shows "3" followed by the people string; the click then
                // reaches onClick and the listener.
                readStatusView.setText(persons + getStringRes(R.string.people));
                readStatusView.setBackgroundResource(R.drawable.bg_send_read);
                readStatusView.setOnClickListener(this);
            }
        } else {
            if (message.isSendRead()) {
                readStatusView.setText(R.string.status_read);
                readStatusView.setBackgroundResource(R.drawable.bg_send_read);
            } else {
                readStatusView.setText(R.string.status_send);
                readStatusView.setBackgroundResource(R.drawable.bg_send_to);
            }
        }
    }

    public void setShowReadCount(boolean showReadCount) {
        this.showReadCount = showReadCount;
    }

    public void setChecked(boolean checked) {
        if (selectBox != null)
            selectBox.setChecked(checked);
    }

    /**
     * Without head views there is no select box, so only the flag changes.
     */
    public void setSelectMode(boolean on) {
        this.isSelectMode = on;
        if (showHeadView()) {
            selectBox.setVisibility(this.isSelectMode ? View.VISIBLE : View.GONE);
        }
    }

    public void setTimeText(String timeString) {
        // Holders without a header have no timeView and skip this; an empty or null string hides
        // it.
        if (timeView == null) return;
        if (!TextUtils.isEmpty(timeString)) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(timeString);
            int textSize = PreferenceUtil.readInt(context, "font_size") + 15 - 1;
            timeView.setTextSize(textSize);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    public boolean canClick() {
        return true;
    }

    public boolean canLongClick() {
        return true;
    }

    /**
     * The view must not be null; hidden views use GONE and take no space.
     */
    public void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否显示已读未读
     */
    public boolean hasUnreadView() {
        return false;
    }

    /**
     * 是否显示阅后即焚图标
     */
    public boolean showFireIcon() {
        return false;
    }

    public String getStringRes(@StringRes int resId) {
        return context.getResources().getString(resId);
    }

    public int dpToPx(float scale) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adds 0.5 before truncating to round: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (scale * metrics.density + 0.5f);
    }

    public void setListener(ChatHolderListener listener) {
        this.listener = listener;
    }
}
