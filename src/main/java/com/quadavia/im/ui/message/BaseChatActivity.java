package com.quadavia.im.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.event.EventUploadFileRate;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.broadcast.MessageBroadcast;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.EventBusHelper;
import com.quadavia.im.helper.UploadEngine;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.me.photo.VideoSelectActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.chatHolder.ChatAdapter;
import com.quadavia.im.view.chatHolder.ChatHolder;
import com.quadavia.im.view.chatHolder.ChatHolderListener;
import com.quadavia.im.voice.Mp3RecordTouchListener;
import com.quadavia.im.voice.VoiceRecordListener;
import com.quadavia.im.xmpp.XmppListenerManager;
import com.quadavia.im.xmpp.listener.MessageListener;

import java.util.List;
import java.util.UUID;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * One conversation of the logged-in user (the owner): its stored messages, oldest at the top and
 * the newest at the bottom, and a text input whose send button stores the message and sends it.
 * Below it a button held to talk records a voice message (Mp3RecordTouchListener), and the picture
 * and video buttons open the gallery picker and the local video picker for a result. A file
 * message goes up through UploadEngine first, its row showing the progress (EventUploadFileRate),
 * and goes out with the file's address as its content.
 * ChatActivity is the chat with a person, MucChatActivity the chat of a group room; they say which
 * conversation it is and how a message goes out.
 * <p>
 * While the screen is in front it takes the messages of its conversation as they arrive (the
 * MessageListener of XmppListenerManager), follows the outcome of the messages it sent, reloads
 * on MessageBroadcast.ACTION_CHAT_UI_UPDATE, and keeps the conversation read. Each return to the
 * front reads the messages again.
 */
public abstract class BaseChatActivity extends BaseActivity implements ChatHolderListener, View.OnClickListener,
        VoiceRecordListener {

    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_VIDEO = 2;

    /** The most messages shown: the latest ones of the conversation. */
    private static final int MESSAGE_LIMIT = 1000;

    protected User self;
    /** The friend's user id, or the room jid. */
    protected String conversationId;
    /** The friend, or the owner's row of the room (null when it is not stored). */
    protected Friend friend;

    private ListView listView;
    private EditText inputEdit;
    private ChatAdapter adapter;
    private Button voiceButton;
    private Mp3RecordTouchListener recordTouchListener;

    private final MessageListener messageListener = new MessageListener() {
        @Override
        public boolean onChatMessage(String fromUserName, ChatMessage chatMessage, boolean offlineMsg) {
            return showReceivedMessage(fromUserName, chatMessage, offlineMsg);
        }

        @Override
        public void onCodeReceived(int code, String msg) {
            // code is the new state of the sent message whose packet id is msg.
            ChatMessage message = adapter.findMessage(msg);
            if (message != null) {
                message.setMessageState(code);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private final BroadcastReceiver chatUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    private final UploadEngine.UploadListener uploadListener = new UploadEngine.UploadListener() {
        @Override
        public void onSuccess(String toUserId, ChatMessage message) {
            deliverMessage(message);
        }

        @Override
        public void onFailure(String toUserId, ChatMessage message) {
            message.setMessageState(2);
            ChatMessageManager.getInstance().updateMessageState(self.getUserId(), conversationId, message.getPacketId(), 2);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Reads the conversation from the intent into conversationId (and friend); false when the
     * intent names none, and the screen closes.
     */
    protected abstract boolean initConversation();

    protected abstract boolean isGroupChat();

    protected abstract String getTitleText();

    /**
     * Sends the stored message through the XMPP connection.
     */
    protected abstract void deliverMessage(ChatMessage message);

    /**
     * Called after a message of the owner went out.
     */
    protected void onMessageSent(ChatMessage message) {
    }

    /**
     * False when a message may not go out (a toast says why).
     */
    protected boolean canSend() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        self = AppContext.getSelf();
        if (self == null || !initConversation()) {
            finish();
            return;
        }
        initTitleBar();
        initViews();
        EventBusHelper.registerEventBus(this);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(getTitleText());
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.chat_list_view);
        inputEdit = (EditText) findViewById(R.id.chat_edit);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_image).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        voiceButton = (Button) findViewById(R.id.btn_voice);
        recordTouchListener = new Mp3RecordTouchListener(this);
        recordTouchListener.setListener(this);
        voiceButton.setOnTouchListener(recordTouchListener);
        adapter = new ChatAdapter(this, self, conversationId, friend, isGroupChat(), this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XmppListenerManager.getInstance().addListener(messageListener);
        registerReceiver(chatUiReceiver, new IntentFilter(MessageBroadcast.ACTION_CHAT_UI_UPDATE));
        loadMessages();
        markConversationRead();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XmppListenerManager.getInstance().removeListener(messageListener);
        unregisterReceiver(chatUiReceiver);
        recordTouchListener.cancelRecording();
    }

    private void loadMessages() {
        List<ChatMessage> messages = ChatMessageManager.getInstance()
                .getMessagesBefore(self.getUserId(), conversationId, Long.MAX_VALUE, MESSAGE_LIMIT);
        adapter.setItems(messages);
        scrollToBottom();
    }

    private void scrollToBottom() {
        if (adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    /**
     * Clears the conversation's unread count (the messages that came while the screen was not in
     * front), and tells the message list and the unread badge.
     */
    private void markConversationRead() {
        Friend row = FriendDao.getInstance().getFriend(self.getUserId(), conversationId);
        if (row != null && row.getUnReadNum() > 0) {
            FriendDao.getInstance().markUserMessageRead(self.getUserId(), conversationId);
            MessageBroadcast.updateUnreadCount(this, false, row.getUnReadNum());
            MessageBroadcast.refreshMessages(this);
        }
    }

    /**
     * Shows a message that arrived, when it belongs to this conversation (fromUserId is the
     * conversation: the sender's user id, or the room jid). True when it is shown, or already was.
     * The stored conversation is kept read; a message taken here never counted in the unread badge,
     * so the badge is not told.
     */
    public boolean showReceivedMessage(String fromUserId, ChatMessage message, boolean offlineMsg) {
        if (isFinishing() || !conversationId.equals(fromUserId)) {
            return false;
        }
        if (adapter.addMessage(message)) {
            scrollToBottom();
        }
        FriendDao.getInstance().markUserMessageRead(self.getUserId(), conversationId);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_image) {
            MultiImageSelector.create().showCamera(false).single().start(this, REQUEST_IMAGE);
        } else if (v.getId() == R.id.btn_video) {
            startActivityForResult(new Intent(this, VideoSelectActivity.class)
                    .putExtra(VideoSelectActivity.EXTRA_FOR_RESULT, true), REQUEST_VIDEO);
        } else if (v.getId() == R.id.btn_send) {
            String text = inputEdit.getText().toString();
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            ChatMessage message = new ChatMessage();
            message.setType(ChatMessage.TYPE_TEXT);
            message.setContent(text);
            if (sendMessage(message)) {
                inputEdit.setText("");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_IMAGE) {
            List<String> paths = data.getStringArrayListExtra("select_result");
            for (String path : paths) {
                sendFile(ChatMessage.TYPE_IMAGE, path, 0);
            }
        } else if (requestCode == REQUEST_VIDEO) {
            sendFile(ChatMessage.TYPE_VIDEO, data.getStringExtra(VideoSelectActivity.EXTRA_VIDEO_PATH), 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUploadRate(EventUploadFileRate event) {
        ChatMessage message = adapter.findMessage(event.getPacketId());
        if (message != null) {
            message.setUploadSchedule(event.getRate());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRecordStart() {
        voiceButton.setText(R.string.chat_release_to_send);
    }

    @Override
    public void onRecordFinished(String audioPath, int duration) {
        voiceButton.setText(R.string.chat_hold_to_talk);
        sendFile(ChatMessage.TYPE_VOICE, audioPath, duration);
    }

    @Override
    public void onRecordCancel() {
        voiceButton.setText(R.string.chat_hold_to_talk);
    }

    /**
     * A picture, voice clip (timeLen in seconds) or video of this device, sent as a message.
     */
    private void sendFile(int type, String path, int timeLen) {
        ChatMessage message = new ChatMessage();
        message.setType(type);
        message.setFilePath(path);
        message.setTimeLen(timeLen);
        sendMessage(message);
    }

    /**
     * Sends the stored message; a file not uploaded yet goes up first, and the message goes out
     * once it is up (a failed upload marks the message failed).
     */
    private void deliver(ChatMessage message) {
        if (TextUtils.isEmpty(message.getFilePath()) || message.isUpload()) {
            deliverMessage(message);
        } else {
            UploadEngine.upload(getAccessToken(), self.getUserId(), conversationId, message, uploadListener);
        }
    }

    /**
     * Stores the message as the owner's, shows it and sends it. False, with a toast, when it
     * cannot go out: offline, or refused by canSend.
     */
    protected boolean sendMessage(ChatMessage message) {
        if (!coreManager.isConnected()) {
            ToastUtils.show(this, R.string.tip_xmpp_offline);
            return false;
        }
        if (!canSend()) {
            return false;
        }
        String userId = self.getUserId();
        message.setFromUserId(userId);
        message.setFromUserName(self.getNickName());
        message.setToUserId(conversationId);
        // The client is "android" unless the RESOURCE_TYPE preference is false; a group of
        // roomFlag 1 sends none.
        if (friend == null || friend.getRoomFlag() != 1) {
            boolean resourceTypeClient = PreferenceUtil.getBoolean(MyApplication.getInstance(), "RESOURCE_TYPE", true);
            message.setFromId(resourceTypeClient ? "android" : "youjob");
        }
        // chatRecordTimeOut is in days; -1 or 0 keeps the message for ever.
        if (friend == null || friend.getChatRecordTimeOut() == -1 || friend.getChatRecordTimeOut() == 0) {
            message.setDeleteTime(-1);
        } else {
            message.setDeleteTime(TimeUtil.currentTimeSeconds() + (long) (friend.getChatRecordTimeOut() * 24 * 60 * 60));
        }
        message.setIsEncrypt(PreferenceUtil.getBoolean(this, "isEncrypt" + userId, true) ? 1 : 0);
        message.setReSendCount(ChatMessageManager.getReSendCount(message.getType()));
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.currentTimeSeconds());
        // Stored as the owner's own message, still sending (state 0) until the server takes it.
        ChatMessageManager.getInstance().sendMessage(userId, conversationId, message);
        adapter.addMessage(message);
        scrollToBottom();
        deliver(message);
        MessageBroadcast.refreshMessages(this);
        onMessageSent(message);
        return true;
    }

    /**
     * Sends a failed message again, under the same packet id.
     */
    private void resendMessage(ChatMessage message) {
        if (!coreManager.isConnected()) {
            ToastUtils.show(this, R.string.tip_xmpp_offline);
            return;
        }
        message.setMessageState(0);
        ChatMessageManager.getInstance().updateMessageState(self.getUserId(), conversationId, message.getPacketId(), 0);
        adapter.notifyDataSetChanged();
        deliver(message);
    }

    /**
     * A tap on an avatar opens the user's profile (not for the service accounts); a tap on the
     * failed mark of an own message sends it again.
     */
    @Override
    public void onItemClick(View v, ChatHolder chatHolder, ChatMessage message) {
        if (v == chatHolder.failedView && message.getMessageState() == 2) {
            resendMessage(message);
        } else if (v == chatHolder.headView && !Friend.isZYPublicId(message.getFromUserId())) {
            UserInfoActivity.start(this, message.getFromUserId());
        }
    }

    @Override
    public void onItemLongClick(View v, ChatHolder chatHolder, ChatMessage message) {
    }

    @Override
    public void onItemAction(ChatMessage message) {
    }

    @Override
    public Bitmap createBitmap(String token, int s, int s1) {
        return null;
    }

    @Override
    public void onUrlAction(String url) {
    }
}
