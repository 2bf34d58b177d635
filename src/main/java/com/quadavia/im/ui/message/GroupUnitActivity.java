/*
 * Shows the recent-conversation list narrowed to one room kind, chosen by the roomFlag extra (1 by
 * default, 300 for VIP video rooms), under a header that holds a message search box and a
 * no-network banner. loadFriends or searchMessages fill the shared friends field from FriendDao,
 * and refreshAdapter hands that list to MessageAdapter, which copies only entries whose roomFlag
 * matches. Broadcasts, pull-to-refresh, search edits and row actions all lead back to
 * refreshOrReset or loadFriends, and UI-update broadcasts are throttled to about one refresh per
 * second. Row taps open the chat, the room or user info, and markRead clears unread counts in
 * memory and in the database.
 */
package com.quadavia.im.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.broadcast.MessageBroadcast;
import com.quadavia.im.db.I18n;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.ui.message.MucChatActivity;
import com.quadavia.im.ui.message.multi.RoomInfoActivity;
import com.quadavia.im.util.BadgeHelper;
import com.quadavia.im.util.EmojiTextFormatter;
import com.quadavia.im.util.NetworkUtils;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ViewCache;
import com.quadavia.im.util.log.AppLog;
import com.quadavia.im.view.ClearEditText;
import com.quadavia.im.view.ConfirmDialog;
import com.quadavia.im.view.HeadView;
import com.quadavia.im.view.MessageDialog2;
import com.quadavia.im.view.MorePopupWindow;
import com.quadavia.im.view.PullToRefreshSlideListView;
import com.quadavia.im.xmpp.CoreService;
import com.quadavia.im.xmpp.XmppListenerManager;
import com.quadavia.im.xmpp.XmppState;
import com.quadavia.im.xmpp.listener.MessageListener;
import com.quadavia.im.xmpp.listener.StatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class GroupUnitActivity extends BaseActivity implements StatusListener, MessageListener,
        View.OnClickListener {

    /**
     * Set true in onResume and false in onPause; being static, it reflects whichever instance was
     * resumed or paused last.
     */
    public static boolean isForeground = false;
    private ClearEditText searchEdit;
    private LinearLayout netErrorLayout;
    private View headerView;
    private TextView titleLeftView;
    private PullToRefreshSlideListView listView;
    private MessageAdapter adapter;
    /**
     * Unfiltered source list for the adapter, replaced by loadFriends and searchMessages and
     * edited in place by markRead and row deletion. The adapter keeps its own filtered copy, so
     * changes here appear only after refreshAdapter or setItems.
     */
    private List<Friend> friends;

    /**
     * True after searchMessages and false after loadFriends; a row tap reads it to choose between
     * the search-hit extras and the unread-count extra.
     */
    private boolean searching;

    private MorePopupWindow tipDialog;

    //防止频繁刷新
    private boolean refreshPending;
    /**
     * Wall-clock millis of the last broadcast-driven refresh, which the receiver's one-second
     * throttle compares against.
     */
    private long lastRefreshTime;
    /**
     * One-second countdown that runs a single delayed refresh when UI-update broadcasts arrive
     * less than a second after the previous refresh; onTick is empty and only onFinish matters.
     */
    private CountDownTimer refreshTimer = new CountDownTimer(1 * 1000, 1 * 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            AppLog.debug("计时结束，更新消息页面");
            // Cleared before refreshing so the next quick broadcast can start the timer again.
            refreshPending = false;
            lastRefreshTime = System.currentTimeMillis();
            refreshOrReset();
        }

    };
    /**
     * Logged-in user's ID, read in initViews; it keys the FriendDao and ChatMessageManager queries
     * here and is also read by ReplySendCallback.
     */
    String currentUserId;
    private ConfirmDialog reconnectDialog;

    /**
     * Registered in initViews and unregistered in onDestroy; handles refresh requests, read
     * notifications, connectivity changes and authorization failure.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals("com.quadavia.im.action.msg_ui_update")) {
                // Example: with the last refresh at 0 ms and broadcasts at 300, 500 and 900 ms,
                // the first starts the timer and the others are dropped because refreshPending is
                // set, so one refresh runs at about 1300 ms; a broadcast after 1000 ms refreshes
                // at once.
                long before1sRefreshTime = lastRefreshTime;
                if (System.currentTimeMillis()
                        - before1sRefreshTime > TimeUnit.SECONDS.toMillis(1)) {
                    lastRefreshTime = System.currentTimeMillis();
                    refreshOrReset();
                } else {
                    if (!refreshPending) {
                        refreshPending = true;
                        refreshTimer.start();
                    }
                }

            } else if (action.equals("notify_msg_subscript")) {
                //阅读完毕
                Friend friend = (Friend) intent.getSerializableExtra("friend");
                // markRead matches by user ID, so the friend in the extra need not be the same
                // object as the list entry.
                if (friend != null) {
                    markRead(friend);
                }
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // The header banner follows current connectivity on every change broadcast.
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    netErrorLayout.setVisibility(View.VISIBLE);
                } else {
                    netErrorLayout.setVisibility(View.GONE);
                }
            } else if (action.equals("not_authorized")) {
                // This text stays until the next status callback or onResume overwrites the label.
                titleLeftView.setText(getString(R.string.password_error));
            }
        }
    };
    /**
     * MessageAdapter.setItems keeps only friends whose roomFlag equals this value, and
     * initTitleBar picks the title from it.
     */
    private int roomFlag;  // 1:群组单位  300:VIP视频约会单位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message);
        // Defaults to 1 when the extra is absent, so a plain launch lists group rooms.
        roomFlag = getIntent().getIntExtra("roomFlag",1);
        // initTitleBar needs roomFlag already read for the title, and initViews needs
        // titleLeftView from initTitleBar for its delayed post.
        initTitleBar();
        initViews();
        // Setting the text also fires the TextWatcher, which runs the same search a second time
        // with the trimmed key.
        String keyWord = getIntent().getStringExtra("searchKey");
        if (!TextUtils.isEmpty(keyWord)) {
            searchEdit.setText(keyWord);
            searchMessages(keyWord);
        } else {
            loadFriends();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each interface is removed separately, mirroring the two addListener calls in initViews.
        unregisterReceiver(statusReceiver);
        XmppListenerManager.getInstance().removeListener((StatusListener) this);
        XmppListenerManager.getInstance().removeListener((MessageListener) this);
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // 0、1 为连接中，2 为已认证
        if (XmppState.state == XmppState.NOT_STARTED ||
                XmppState.state == XmppState.CONNECTING) {
            // Same state mapping as onStatusChanged, without its side effects on MainActivity, the
            // banner and the reconnect dialog.
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            titleLeftView.setText(I18n.getString("JXMsgViewController_GoingOff"));
        } else if (XmppState.state == XmppState.AUTHENTICATED) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            titleLeftView.setText(I18n.getString("JXMsgViewController_OnLine"));
        } else {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            titleLeftView.setText(I18n.getString("JXMsgViewController_OffLine"));
        }
    }

    private void initTitleBar() {
        // The layout's own title bar replaces the action bar; back simply finishes the activity.
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        titleLeftView = (TextView) findViewById(R.id.tv_title_left);
        titleLeftView.setText(I18n.getString("JXMsgViewController_OffLine"));

        titleLeftView.setOnClickListener(this);
        // The label is hidden, but onResume, onStatusChanged and the receiver still set its text,
        // and it serves as the view for delayed posts.
        titleLeftView.setVisibility(View.INVISIBLE);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setOnClickListener(this);
        // Any roomFlag other than 1 or 300 keeps the layout's default title text.
        if (roomFlag==1) {
            tvTitle.setText("群组");
        } else if (roomFlag==300) {
            tvTitle.setText("VIP视频约会");
        }
    }

    private void initViews() {
        // Read before any list load, since loadFriends and searchMessages query by this ID.
        currentUserId = loginManager.getUser().getUserId();
        friends = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (headerView != null) {
            listView.getRefreshableView().removeHeaderView(headerView);
        }
        headerView = inflater.inflate(R.layout.head_for_messagefragment, null);
        searchEdit = headerView.findViewById(R.id.search_edit);
        netErrorLayout = headerView.findViewById(R.id.net_error_ll);
        netErrorLayout.setOnClickListener(this);

        listView = findViewById(R.id.pull_refresh_list);

        // Added with isSelectable false so the header is not treated as a clickable list item; it
        // is added before setAdapter, which older ListView versions require.
        listView.getRefreshableView().addHeaderView(headerView, null, false);
        adapter = new MessageAdapter(mContext);
        listView.setAdapter(adapter);
        listView.getRefreshableView().setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Pulling down runs refreshOrReset, which also ends an active search.
        listView.setOnRefreshListener(refreshView -> refreshOrReset());

        searchEdit.setHint(I18n.getString("JX_SearchChatLog"));
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the database search; an empty or whitespace-only box returns
                // to the full recent list.
                String key = s.toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    searchMessages(key);
                } else {
                    loadFriends();
                }
            }
        });

        // Both listener interfaces are registered separately; onDestroy removes them with matching
        // casts.
        XmppListenerManager.getInstance().addListener((StatusListener) this);
        XmppListenerManager.getInstance().addListener((MessageListener) this);
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("com.quadavia.im.action.msg_ui_update");
        statusIntentFilter.addAction("notify_msg_subscript");
        statusIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        statusIntentFilter.addAction("not_authorized");
        registerReceiver(statusReceiver, statusIntentFilter);

        // Rebinds the adapter 2 s after setup, separately from the 200 ms post that loadFriends
        // makes.
        titleLeftView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAdapter();
            }
        }, 2000);
    }

    private void loadFriends() {
        // Clearing the old list does not empty the adapter, which holds its own copy made by
        // setItems.
        if (friends != null) {
            friends.clear();
        }
        searching = false;
        friends = FriendDao.getInstance().getRecentFriends(currentUserId);
        // Entries to drop are gathered first and removed with removeAll afterwards, so the list is
        // not changed while being indexed.
        List<Friend> friendList = new ArrayList<>();
        if (friends.size() > 0) {
            for (int i = 0; i < friends.size(); i++) {
                Friend friend = friends.get(i);
                if (friend != null) {
                    // 过滤 10001、状态为 10 的好友以及自己
                    if (friend.getUserId().equals("10001") ||
                            friend.getStatus() == 10 || friend.getUserId().equals(currentUserId))
                    {
                        friendList.add(friend);
                    }
                }
            }
            friends.removeAll(friendList);
        }
        // The adapter update and the end of the pull-to-refresh animation run 200 ms later on the
        // UI thread.
        titleLeftView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAdapter();
                listView.onRefreshComplete();
            }
        }, 200);
    }

    /**
     * Both branches end in loadFriends: emptying a non-empty search box fires the TextWatcher with
     * an empty key, which calls loadFriends, so each call reloads exactly once.
     */
    private void refreshOrReset() {
        String key = searchEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            searchEdit.setText("");
        } else {
            loadFriends();
        }
    }

    private void refreshAdapter() {
        // setItems filters and copies, so every change to friends needs this call before it shows.
        adapter.setItems(friends);
    }

    /**
     * Returns true when a dialog was shown because the connection is not authenticated, and row
     * taps then stop instead of opening a chat; once authenticated it shows nothing and returns
     * false.
     */
    public boolean showReconnectDialog() {
        if (XmppState.state == XmppState.AUTHENTICATED) {
            return false;
        }
        reconnectDialog = new ConfirmDialog(mContext);
        reconnectDialog.setContent(getString(R.string.app_name),
                getString(R.string.connect_by_hand), new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // With no bound service only a rebind is requested; otherwise the
                        // connection is reset and CoreService is started again with the stored
                        // user ID, password and nickname.
                        if (!loginManager.isServiceBound()) {
                            AppLog.debug("CoreService为空，重新绑定");
                            loginManager.rebindService();
                        } else {
                            if (mContext != null) {
                                loginManager.resetConnection();
                                User user = loginManager.getUser();
                                if (user != null) {
                                    AppLog.debug("重新启动服务");
                                    Intent intent = CoreService.createIntent(mContext,
                                            user.getUserId(), user.getPassword(),
                                            user.getNickName());
                                    mContext.startService(intent);
                                } else {
                                    AppLog.debug("本地用户数据空了");
                                    Toast.makeText(mContext, "本地用户数据空了", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                AppLog.debug("mActivity==null");
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        reconnectDialog.show();
        return true;
    }

    @Override
    public void onClick(View v) {
        int i1 = v.getId();
        // The no-network banner opens system settings, and tapping the centre title offers a
        // manual reconnect.
        if (i1 == R.id.net_error_ll) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        } else if (i1 == R.id.tv_title_center) {
            showReconnectDialog();
        }
    }

    @Override
    public void onStatusChanged(int status) {
        // The status argument is not read; the global XmppState.state decides. Returns early if
        // called before initTitleBar has set the label.
        if (titleLeftView == null) {
            return;
        }
        if (XmppState.state == XmppState.NOT_STARTED ||
                XmppState.state == XmppState.CONNECTING) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            titleLeftView.setText(I18n.getString("JXMsgViewController_GoingOff"));
        } else if (XmppState.state == XmppState.AUTHENTICATED) {
            // Authentication also sets the app-wide MainActivity flag, hides the network banner
            // and closes a reconnect dialog still on screen.
            MainActivity.isAuthenticated = true;
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            titleLeftView.setText(I18n.getString("JXMsgViewController_OnLine"));
            netErrorLayout.setVisibility(View.GONE);
            if (reconnectDialog != null && reconnectDialog.isShowing()) {
                reconnectDialog.dismiss();
            }
        } else {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            titleLeftView.setText(I18n.getString("JXMsgViewController_OffLine"));
        }
    }

    @Override
    public void onCodeReceived(int code, String des) {
        // Any code callback only rebinds the current list; code and des are not read.
        refreshAdapter();
    }

    @Override
    public boolean onChatMessage(String from, ChatMessage chatMessage, boolean isGroupChat) {
        return false;
    }

    /**
     * For each recent conversation ChatMessageManager returns Friend entries for messages matching
     * key, and all of them replace the contents of friends, so one conversation can add several
     * rows. Unlike loadFriends, no user is filtered out, and the adapter updates at once rather
     * than after a delay.
     */
    private void searchMessages(String key) {
        List<Friend> tempFriends = new ArrayList<>();
        friends = FriendDao.getInstance().getRecentFriends(currentUserId);
        for (int i = 0; i < friends.size(); i++) {
            Friend f = friends.get(i);
            List<Friend> list = ChatMessageManager.getInstance().searchFriendMessages(f, key);
            if (list != null && list.size() > 0) {
                tempFriends.addAll(list);
            }
        }
        if (friends != null) {
            friends.clear();
        }
        // Stays true until loadFriends runs, so row taps pass each hit's timeSend as the jump
        // target.
        searching = true;
        friends.addAll(tempFriends);
        refreshAdapter();
    }

    /**
     * Binds the filtered friend list to swipeable rows with pin and delete actions; each row's
     * listeners capture the Friend bound at that position.
     */
    class MessageAdapter extends com.roamer.slidelistview.a_2 {

        /**
         * Always a fresh list built by setItems, never the activity's friends list itself;
         * ReplySendCallback also walks it to find the row to update.
         */
        List<Friend> items = new ArrayList<>();

        public MessageAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (items != null) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int c(int position) {
            return R.layout.row_nearly_message;
        }

        @Override
        public int d(int position) {
            return 0;
        }

        @Override
        public int e(int position) {
            return R.layout.row_item_delete;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                rowView = b(position);
            }
            final HeadView avatarImg = (HeadView) ViewCache.findViewCached(rowView, R.id.avatar_imgS);
            TextView numTV = (TextView) ViewCache.findViewCached(rowView, R.id.num_tv);
            TextView nickNameView = (TextView) ViewCache.findViewCached(rowView, R.id.nick_name_tv);
            ImageView authImage = (ImageView) ViewCache.findViewCached(rowView, R.id.iv_auth);
            TextView contentTV = (TextView) ViewCache.findViewCached(rowView, R.id.content_tv);
            TextView timeTV = (TextView) ViewCache.findViewCached(rowView, R.id.time_tv);
            TextView tvAtMe = (TextView) ViewCache.findViewCached(rowView, R.id.item_message_tip);
            RelativeLayout warp = (RelativeLayout) ViewCache.findViewCached(rowView, R.id.item_friend_warp);
            TextView delete = (TextView) ViewCache.findViewCached(rowView, R.id.delete_tv);
            final TextView top = (TextView) ViewCache.findViewCached(rowView, R.id.top_tv);
            top.setVisibility(View.VISIBLE);
            View replayIv = ViewCache.findViewCached(rowView, R.id.replay_iv);
            View notPushIv = ViewCache.findViewCached(rowView, R.id.not_push_iv);
            final Friend friend = items.get(position);
            if (1 == friend.getOfflineNoPushMsg()) {
                notPushIv.setVisibility(View.VISIBLE);
            } else {
                notPushIv.setVisibility(View.GONE);
            }
            // The visibility set here is overridden further down by the unread badge check, which
            // has the final say.
            if (friend.getRoomFlag() != 0) {
                replayIv.setVisibility(View.INVISIBLE);
            } else {
                replayIv.setVisibility(View.VISIBLE);
            }

            // A new listener is made on every bind, so a recycled row always replies to its
            // current friend and reads its current name and content views.
            replayIv.setOnClickListener(new ReplyClickListener(this, friend, nickNameView, contentTV));
            ImageLoader2.getInstance().displayAvatar(friend, avatarImg);
            // The remark name wins over the nickname when it is not empty.
            nickNameView.setText(!TextUtils.isEmpty(friend.getRemarkName()) ? friend.getRemarkName()
                    : friend.getNickName());
            authImage.setVisibility(View.GONE);
            timeTV.setText(TimeUtil.formatTime(mContext, friend.getTimeSend()));
            // Cleared first because a recycled row may still show an earlier @ or draft label.
            tvAtMe.setVisibility(View.GONE);
            if (friend.getRoomFlag() != 0) {// 群组 @ 显示
                if (friend.getIsAtMe() == 1) {
                    tvAtMe.setText("[有人@我]");
                    tvAtMe.setVisibility(View.VISIBLE);
                } else if (friend.getIsAtMe() == 2) {
                    tvAtMe.setText("[@全体成员]");
                    tvAtMe.setVisibility(View.VISIBLE);
                }
            }
            // Only type 1 content goes through filtering, CRLF conversion and emoji formatting;
            // other types are shown as stored.
            if (friend.getType() == 1) {
                String content = StringUtils2.filterContent(friend.getContent()).replaceAll("\n", "\r\n");

                CharSequence cs = EmojiTextFormatter.format(content, true);
                // 含 &8824 标记的为草稿
                if (cs.toString().contains("&8824")) {
                    // Only the first marker is removed, and the draft label replaces any @ label,
                    // since both use the same view.
                    String newcontent = cs.toString().replaceFirst("&8824", "");
                    cs = newcontent;
                    tvAtMe.setText(I18n.getString("JX_Draft"));
                    tvAtMe.setVisibility(View.VISIBLE);
                }
                contentTV.setText(cs);
            } else {
                contentTV.setText(friend.getContent());
            }
            // After BadgeHelper updates the badge, the reply icon is shown exactly when the badge
            // ends up hidden.
            BadgeHelper.showUnreadNum(numTV,friend.getUnReadNum());
            if (numTV.getVisibility() == View.VISIBLE) {
                replayIv.setVisibility(View.GONE);
            } else {
                replayIv.setVisibility(View.VISIBLE);
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While not authenticated nothing opens; the reconnect dialog is shown
                    // instead.
                    if (showReconnectDialog()) {
                        return;
                    }

                    // Hides the search box's keyboard before leaving the screen.
                    InputMethodManager inputMethodManager = (InputMethodManager) a
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                findViewById(R.id.message_fragment).getWindowToken(), 0);
                    }
                    Friend friend = items.get(position);
                    Intent intent = new Intent();
                    if (friend.getRoomFlag() == 0) {
                        intent.setClass(mContext, ChatActivity.class);
                        intent.putExtra("friend", friend);
                    } else {
                        int groupStatus = friend.getGroupStatus();
                        // -1 means no blocking status; real string resource IDs are positive,
                        // which the showMsg check relies on. For example, groupStatus 3 on a video
                        // match room picks the video-match text and stops here.
                        int showMsg = -1;
                        if (1 == groupStatus) {
                            // 被踢
                            showMsg = R.string.tip_been_kick;
                        } else if (2 == groupStatus) {
                            // 群被解散
                            showMsg = R.string.tip_disbanded;
                        } else if (3 == groupStatus) {
                            // 群被禁用
                            showMsg = friend.isVideoMatchRoom() ?
                                    R.string.tip_group_disable_by_service_video_match :
                                    R.string.tip_disbanded;
                        }
                        if (showMsg > 0) {
                            MessageDialog2 dialog = new MessageDialog2(mContext);
                            dialog.setMessage(getString(showMsg), null);
                            dialog.show();
                            return;
                        }
                        intent.setClass(mContext, MucChatActivity.class);
                        intent.putExtra("userId", friend.getUserId());
                        intent.putExtra("nickName", friend.getNickName());
                    }
                    // Search hits carry isserch and the hit's timeSend as jilu_id; normal rows
                    // carry the unread count instead.
                    if (searching) {
                        intent.putExtra("isserch", true);
                        intent.putExtra("jilu_id", friend.getTimeSend());
                    } else {
                        intent.putExtra("new_msg_number", friend.getUnReadNum());
                    }
                    // markRead comes after startActivity, so the friend placed in the intent still
                    // carries its unread count when the intent is sent.
                    startActivity(intent);
                    markRead(friend);
                }
            });
            avatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the avatar does nothing for IDs that Friend.isZYPublicId accepts or
                    // for isDevice 1 entries; rooms open RoomInfoActivity only when groupStatus is
                    // 0.
                    if (friend.getRoomFlag() == 0) {// 个人
                        if (!Friend.isZYPublicId(friend.getUserId())
                                && friend.getIsDevice() != 1) {
                            markRead(friend);
                            UserInfoActivity.start(mContext, friend.getUserId());
                        }
                    } else {// 群组
                        if (friend.getGroupStatus() == 0) {// 群组未被禁用
                            Intent intent = new Intent(mContext, RoomInfoActivity.class);
                            intent.putExtra("userId", friend.getUserId());
                            markRead(friend);
                            startActivity(intent);
                        }
                    }
                }
            });
            // topTime 0 means not pinned; the value captured at bind time decides whether the
            // button pins with the current time or unpins, after which loadFriends reloads from
            // the database.
            long topTime = friend.getTopTime();
            if (topTime == 0) {
                warp.setBackgroundResource(R.drawable.list_selector_background_ripple);
                top.setText(I18n.getString("JX_Top"));
            } else {
                warp.setBackgroundResource(R.color.Grey_200);
                top.setText(I18n.getString("JX_CancelTop"));
            }
            top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (topTime == 0) {
                        FriendDao.getInstance().updateTopTime(friend.getUserId(), System.currentTimeMillis());
                    } else {
                        FriendDao.getInstance().resetTopTime(friend.getUserId());
                    }
                    loadFriends();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One-to-one chats also lose their message table; rooms only have their
                    // conversation entry reset.
                    String id = loginManager.getUser().getUserId();
                    if (friend.getRoomFlag() == 0) {
                        FriendDao.getInstance().resetFriendMessage(id, friend.getUserId());
                        ChatMessageManager.getInstance().deleteMessageTable(id, friend.getUserId());
                    } else {
                        FriendDao.getInstance().resetFriendMessage(id, friend.getUserId());
                    }
                    // MessageBroadcast.updateUnreadCount is told this conversation's unread count,
                    // only when it is above zero.
                    if (friend.getUnReadNum() > 0) {
                        MessageBroadcast.updateUnreadCount(mContext, false, friend.getUnReadNum());
                    }
                    // Drops the entry from the activity's list and rebuilds the filtered copy
                    // without reloading from the database.
                    friends.remove(friend);
                    setItems(getActivity().friends);
                }
            });
            return rowView;
        }

        /**
         * Keeps only entries whose roomFlag equals the activity's; with roomFlag 300, a list of
         * two flag-1 rooms and one flag-300 room yields one row. The items argument must not be
         * null.
         */
        public void setItems(List<Friend> items) {
            this.items = new ArrayList<>();
            for(int i = 0; i < items.size(); i++)
            {
                Friend f = items.get(i);
                if (f.getRoomFlag() == roomFlag) {
                    this.items.add(f);
                }
            }
            notifyDataSetChanged();
        }

        final GroupUnitActivity getActivity() {
            return GroupUnitActivity.this;
        }

    }

    /**
     * Zeroes the unread count on the given object and in the database, then on the first entry in
     * friends with the same user ID, which may be a different object, and rebinds the adapter only
     * when such an entry exists. RESULT_OK is set on every call, so the starting screen receives
     * it whenever any conversation was marked read.
     */
    void markRead(final Friend friend) {
        friend.setUnReadNum(0);
        FriendDao.getInstance().markUserMessageRead(currentUserId, friend.getUserId());
        for (Friend oldFriend : friends) {
            if (Objects.equals(oldFriend.getUserId(), friend.getUserId())) {
                oldFriend.setUnReadNum(0);
                refreshAdapter();
                break;
            }
        }
        setResult(RESULT_OK);
    }

}
