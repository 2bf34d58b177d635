/*
 * Lets a user share content passed in by another app with a recent contact, a new chat or the life
 * circle, once a login check passes. onCreate restores the share payload, checks login, loads
 * recent contacts and registers an XMPP listener and a finish broadcast. Every share action first
 * asks the server for permission in requestSharePermission, then opens the next activity or calls
 * shareToFriend. shareToFriend shows a BackAppDialog and sends a chat message, and onCodeReceived
 * tells that dialog when the server's code for that same packet arrives.
 */
package com.quadavia.im.ui.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quadavia.im.R;
import com.quadavia.im.bean.SKShareBean;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.LoginHelper;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.message.SharePopupWindow;
import com.quadavia.im.util.AppUtils;
import com.quadavia.im.util.Md5Util;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.BackAppDialog;
import com.quadavia.im.view.MessageAvatar;
import com.quadavia.im.xmpp.XmppListenerManager;
import com.quadavia.im.xmpp.listener.MessageListener;
import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

public class ShareNearChatFriend extends BaseActivity implements OnClickListener, MessageListener {

	private ListView listView;

	/**
	 * Rows of the recent-contacts list; the adapter and the item click handler both index into
	 * this list by position.
	 */
	private List<Friend> friends;
	private String shareContent;
	/**
	 * Parsed from shareContent in onCreate; supplies the appId, appSecret and app name used for
	 * the permission request and the back-to-app dialog.
	 */
	private SKShareBean shareBean;

	private BackAppDialog backDialog;

	/**
	 * Last message sent by shareToFriend; onCodeReceived compares its packetId against incoming
	 * codes.
	 */
	private ChatMessage shareMessage;

	private SharePopupWindow sharePopup;

	/**
	 * Set in onCreate when the activity finishes early for login; onDestroy reads it to know
	 * whether the receiver was ever registered.
	 */
	private boolean needLogin;

	/**
	 * Runs before onCreate, which makes its own login decision below.
	 */
	public ShareNearChatFriend() {
		disableLoginRequired();
	}

	private void initTitleBar() {
		getSupportActionBar().hide();
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title_center))
				.setText(getString(R.string.most_recent_contact));
	}

	private void initViews() {
		findViewById(R.id.tv_create_newmessage).setOnClickListener(this);
		findViewById(R.id.ll_send_life_circle).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_send_life_circle).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lv_recently_message);
		listView.setAdapter(new RecentFriendAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Friend friend = friends.get(position);
				showSharePopup(view, friend);
			}
		});
	}

	/**
	 * 加载最近联系人列表
	 */
	private void loadRecentFriends() {
		// Contacts come from the local database for the current user only, with no network call.
		friends = FriendDao.getInstance().queryRecentFriends(
				userSession.getUser().getUserId());
		for (int i = 0; i < friends.size(); i++) {
			// Drops any entry whose userId is the literal "10001" so it is never offered as a
			// share target.
			if (friends.get(i).getUserId().equals("10001")) {
				friends.remove(i);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_create_newmessage:
			requestSharePermission(1, null);
			break;
		case R.id.tv_send_life_circle:
			requestSharePermission(2, null);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageinstant);

		// ShareState is static and shared across the share activities; when the intent carries no
		// content, the payload saved by an earlier launch is reused.
		ShareState.sharing = true;
		shareContent = getIntent().getStringExtra("extra_share_content");
		if (TextUtils.isEmpty(shareContent)) {
			shareContent = ShareState.savedContent;
		} else {
			ShareState.savedContent = shareContent;
		}
		// Must run before any click handler, since requestSharePermission and shareToFriend both
		// read shareBean.
		shareBean = JSON.parseObject(shareContent, SKShareBean.class);
		// 检查用户登陆状态
		int loginState = LoginHelper.checkLoginState(context,
				userSession);
		// Only states 3, 4 and 6 can continue without login, and only while the "login_conflict"
		// preference is false; state 2 and every other value force login.
		switch (loginState) {
		case 2:
			needLogin = true;
			break;
		case 3:
		case 4:
		case 6:
			if (PreferenceUtil.getBoolean(this,
					"login_conflict", false)) {
				needLogin = true;
			}
			break;
		default:
			needLogin = true;
			break;
		}
		// On the login path the activity finishes before the listener and receiver are registered,
		// which is why onDestroy checks needLogin before unregistering.
		if (needLogin) {
			// 启动登陆界面
			Intent intent = new Intent(context, ShareLoginActivity.class);
			startActivity(intent);
			finish();
			return;
		} else {
			userSession.refresh();
		}
		initTitleBar();
		loadRecentFriends();

		initViews();

		XmppListenerManager.getInstance().addListener(this);
		registerReceiver(finishReceiver, new IntentFilter(
				"com.quadavia.im.action.finish_activity"));
	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes only when the action exactly matches the one registered in onCreate.
			if (!TextUtils.isEmpty(intent.getAction())
					&& intent.getAction().equals(
							"com.quadavia.im.action.finish_activity")) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XmppListenerManager.getInstance().removeListener(this);
		if (!needLogin) {
			unregisterReceiver(finishReceiver);
		}
	}

	@Override
	public boolean onChatMessage(String packetId, ChatMessage message,
			boolean isGroupChat) {
		// Incoming chat messages are ignored; this screen only cares about delivery codes.
		return false;
	}

	class RecentFriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against a null list, because getCount may be called before loadRecentFriends
			// has filled it.
			return friends != null ? friends.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return friends != null ? friends.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return friends != null ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(ShareNearChatFriend.this,
						R.layout.item_recently_contacts, null);
				holder = new ViewHolder();
				holder.avatar = (MessageAvatar) convertView
						.findViewById(R.id.iv_recently_contacts_head);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_recently_contacts_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Friend friend = friends.get(position);

			holder.avatar.setFriend(friend);
			// Shows the remark name when one is set, otherwise falls back to the nickname.
			holder.nameView.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
			return convertView;
		}
	}

	class ViewHolder {
		MessageAvatar avatar;
		TextView nameView;
	}

	private void showSharePopup(View v, Friend friend) {
		SharePopupClickListener itemsOnClick = new SharePopupClickListener(
				friend);
		// A new popup is built for each tap, bound to the tapped friend, and kept in sharePopup so
		// the click listener can dismiss it.
		sharePopup = new SharePopupWindow(this, itemsOnClick, friend);
		// 显示窗口
		sharePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	class SharePopupClickListener implements OnClickListener {
		private Friend friend;

		SharePopupClickListener(Friend friend) {
			this.friend = friend;
		}

		@Override
		public void onClick(View v) {
			// The popup closes on either button; only btn_send goes on to the server check.
			sharePopup.dismiss();
			switch (v.getId()) {
			case R.id.btn_cancle:
				break;
			case R.id.btn_send:
				// Flag 3 routes the server's approval to shareToFriend for this friend.
				requestSharePermission(3, friend);
				break;
			}
		}
	}

	@Override
	public void onCodeReceived(int code, String packetId) {
		// Shows success only when the code is 1 and the packetId matches the last shareMessage;
		// codes for other packets are ignored.
		if (TextUtils.isEmpty(packetId)) {
			return;
		}
		if (null != shareMessage && shareMessage.getPacketId().equals(packetId)
				&& code == 1) {
			if (backDialog != null) {
				backDialog.onSendSuccess();
			}
		}
	}

	private void requestSharePermission(final int shareFlag,
			final Friend friend) {
		Map<String, String> params = new HashMap<String, String>();
		// Server time is in seconds, so 12345678 ms becomes "12345".
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		String userId = userSession.getUser().getUserId();
		String accessToken = userSession.getLoginInfo().accessToken;
		String secret, accessToken2, appSecret;
		// secret = md5(appId + userId + md5(accessToken + time) + md5(appSecret)); since the time
		// is part of the hash, the value changes every second.
		accessToken2 = Md5Util.md5(accessToken + time);
		appSecret = Md5Util.md5(shareBean.getAppSecret());
		secret = Md5Util.md5(shareBean.getAppId() + userId + accessToken2
				+ appSecret);
		params.put("access_token", accessToken);
		params.put("userId", userId);
		params.put("type", String.valueOf(2));
		params.put("appId", shareBean.getAppId());
		params.put("appSecret", shareBean.getAppSecret());
		params.put("time", time);
		params.put("secret", secret);
		HttpClient httpClient = HttpClient.getInstance();
		httpClient.url(userSession.getConfig().shareUrl)
				.params(params).build().enqueue(new JsonCallback<Void>(Void.class) {

					@Override
					public void onError(Call call, Exception e) {
						ToastUtils.showNetError(context);
					}

					@Override
					public void onResponse(ApiResponse response) {
						// Code 1 means the app may share: flag 1 opens ShareNewFriend, flag 2
						// opens the life circle, and any other flag sends to the chosen friend;
						// any other code shows the no-permission tip.
						if (response.getCode() == 1) {
							if (shareFlag == 1) {
								// 分享到新朋友
								Intent intent = new Intent(
										ShareNearChatFriend.this,
										ShareNewFriend.class);
								intent.putExtra("extra_share_content",
										shareContent);
								startActivity(intent);
							} else if (shareFlag == 2) {
								// 分享到生活圈
								Intent intent = new Intent(
										ShareNearChatFriend.this,
										ShareLifeCircleActivity.class);
								intent.putExtra("extra_share_content",
										shareContent);
								startActivity(intent);

							} else {
								shareToFriend(friend);
							}
						} else {// 分享无权限
							DialogHelper
									.showTip(
											context,
											getString(R.string.tip_no_share_permission));
						}
					}
				});
	}

	public void shareToFriend(Friend friend) {
		// Group chats (non-zero roomFlag) are checked first; the talk time is in seconds and is
		// compared against the current time in seconds.
		if (friend.getRoomFlag() != 0) {
			// The checks run in order and stop at the first match, so an active talk-time ban
			// hides any group status tip.
			if (friend.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
				DialogHelper.showTip(context, getString(R.string.tip_forward_ban));
				return;
			} else if (friend.getGroupStatus() == 1) {
				DialogHelper.showTip(context, getString(R.string.tip_forward_kick));
				return;
			} else if (friend.getGroupStatus() == 2) {
				DialogHelper.showTip(context, getString(R.string.tip_forward_disbanded));
				return;
			} else if (friend.getGroupStatus() == 3) {
				DialogHelper.showTip(context, getString(
						friend.isVideoMatchRoom() ? R.string.tip_group_disable_by_service_video_match : R.string.tip_disbanded));
				return;
			}
		}
		// The dialog is created and shown before the message goes out, so onCodeReceived can find
		// it when the server confirms.
		backDialog = new BackAppDialog(this);
		backDialog.setup(getString(R.string.back_app, shareBean.getAppName()),
				new BackAppDialog.BackAppCallback() {
					@Override
					public void onExit() {
						// Exit sends the task to the background when allowed and always finishes
						// this screen.
						if (AppUtils.canMoveToBack()) {
							moveTaskToBack(true);
						}
						finish();
					}

					@Override
					public void onGoHome() {
						startActivity(new Intent(ShareNearChatFriend.this,
								MainActivity.class));
						finish();
					}
				});
		backDialog.show();

		// shareMessage is assigned before sending so a fast server code can still be matched in
		// onCodeReceived.
		shareMessage = new ChatMessage();
		shareMessage.setType(87);
		shareMessage.setFromUserId(userSession.getUser()
				.getUserId());
		shareMessage.setFromUserName(userSession.getUser()
				.getNickName());
		shareMessage.setToUserId(friend.getUserId());
		shareMessage.setContent(getString(R.string.msg_link));
		// The raw share JSON rides in objectId, while content holds only the link label string.
		shareMessage.setObjectId(shareContent);
		// A UUID with its dashes removed gives a unique 32-character packetId.
		shareMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
		shareMessage.setTimeSend(TimeUtil.now());
		// The message is first stored locally under the sender's conversation with this friend,
		// then sent through userSession.
		ChatMessageManager
				.getInstance()
				.sendMessage(
						userSession.getUser().getUserId(),
						friend.getUserId(), shareMessage);
		userSession.sendChatMessage(friend.getUserId(), shareMessage);
	}
}
