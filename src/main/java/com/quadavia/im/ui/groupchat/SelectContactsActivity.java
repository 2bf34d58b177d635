package com.quadavia.im.ui.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.adapter.ContactSelectAdapter;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.event.EventCreateGroupFriend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.MucRoom;
import com.quadavia.im.broadcast.FriendBroadcast;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.helper.TextFilter;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.me.coin.ZYCoinPresentActivity;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.xmpp.CoreService;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 选择联系人
 * <p>
 * The logged-in user's friends with a check box each and a confirm button in the title bar. Two
 * modes, by extra:
 * <ul>
 * <li>isZYCoinPresent=true: one friend can be checked; confirm opens ZYCoinPresentActivity with
 * that friend (extra "friend") and closes this screen.</li>
 * <li>otherwise (FriendManager.startCreateGroup passes isNeedAuth=true): create a group. Confirm
 * asks for the group name (empty input keeps the suggested one), runs it through the text
 * filter, creates the room on the server with the checked friends as members, stores the room's
 * row, posts EventCreateGroupFriend, opens the group chat and closes this screen.</li>
 * </ul>
 * Both callers check the user's own identity verification (and the coin balance) before
 * opening it.
 */
public class SelectContactsActivity extends BaseActivity {

    private static final int GROUP_NAME_MAX_LENGTH = 20;

    private boolean isZYCoinPresent;
    private ContactSelectAdapter adapter;
    private TextView confirmText;

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(isZYCoinPresent
                ? R.string.select_contacts_present_title : R.string.select_contacts_group_title);
        confirmText = (TextView) findViewById(R.id.tv_title_right);
        confirmText.setOnClickListener(v -> onConfirm());
    }

    private void initViews() {
        User self = AppContext.getSelf();
        List<Friend> friends = self == null ? new ArrayList<Friend>() : ContactSelectAdapter.loadFriends(self.getUserId());
        adapter = new ContactSelectAdapter(this, friends, isZYCoinPresent);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggle(position);
                updateConfirmText();
            }
        });
        updateConfirmText();
    }

    /**
     * "确定" with the number of checked friends in brackets when there are any.
     */
    private void updateConfirmText() {
        int count = adapter.getCheckedFriends().size();
        String text = getString(R.string.done);
        confirmText.setText(count == 0 ? text : text + "(" + count + ")");
    }

    private void onConfirm() {
        List<Friend> checked = adapter.getCheckedFriends();
        if (checked.isEmpty()) {
            ToastUtils.showTextRes(context, R.string.select_contacts_none);
            return;
        }
        if (isZYCoinPresent) {
            Intent intent = new Intent(context, ZYCoinPresentActivity.class);
            intent.putExtra("friend", checked.get(0));
            startActivity(intent);
            finish();
        } else {
            promptGroupName(checked);
        }
    }

    /**
     * The suggested name joins the user's and the members' names with "、", cut to the longest
     * name allowed.
     */
    private void promptGroupName(final List<Friend> members) {
        List<String> names = new ArrayList<>();
        names.add(AppContext.getSelf().getNickName());
        for (Friend friend : members) {
            names.add(friend.getShowName());
        }
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("、");
            }
            builder.append(name);
        }
        final String defaultName = builder.length() > GROUP_NAME_MAX_LENGTH
                ? builder.substring(0, GROUP_NAME_MAX_LENGTH) : builder.toString();

        DialogHelper.showInput(this, getString(R.string.group_name_title), defaultName, 20, 0,
                GROUP_NAME_MAX_LENGTH, v -> {
                    String input = ((EditText) v).getText().toString().trim();
                    String name = TextUtils.isEmpty(input) ? defaultName : input;
                    TextFilter.checkText(this, appContext, name,
                            (TextFilter.BackListener) text -> requestCreateGroup(text, members));
                });
    }

    private void requestCreateGroup(String roomName, List<Friend> members) {
        StringBuilder memberIds = new StringBuilder();
        for (int i = 0; i < members.size(); i++) {
            if (i > 0) {
                memberIds.append(",");
            }
            memberIds.append(members.get(i).getUserId());
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appContext.getSession().accessToken);
        params.put("roomName", roomName);
        params.put("memberIds", memberIds.toString());

        DialogHelper.showProgress(this);
        HttpClient.get().url(appContext.getConfig().roomCreateUrl)
                .params(params).build().execute(new JsonCallback<MucRoom>(MucRoom.class) {

                    @Override
                    public void onError(Call call, Exception exception) {
                        DialogHelper.dismissProgress();
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<MucRoom> response) {
                        DialogHelper.dismissProgress();
                        if (response.getCode() == 1 && response.getData() != null) {
                            onGroupCreated(response.getData(), memberIds.toString().split(","));
                        } else {
                            ToastUtils.showText(context, response.getMessage());
                        }
                    }
                });
    }

    /**
     * The room's row (roomFlag 1, userId = the room jid) is stored before the event goes out, so
     * the chat screen finds it; the chat service makes the room and invites the members.
     */
    private void onGroupCreated(MucRoom room, String[] memberIds) {
        Friend roomFriend = new Friend();
        roomFriend.setOwnerId(AppContext.getSelf().getUserId());
        roomFriend.setUserId(room.getJid());
        roomFriend.setNickName(room.getName());
        roomFriend.setRoomFlag(1);
        roomFriend.setRoomId(room.getId());
        roomFriend.setRoomPoster(room.getPoster());
        roomFriend.setStatus(2);
        roomFriend.setTimeCreate(System.currentTimeMillis() / 1000);
        FriendDao.getInstance().createFriend(roomFriend);
        CoreService.invite(room.getJid(), memberIds);

        EventBus.getDefault().post(new EventCreateGroupFriend(room));
        FriendBroadcast.refreshFriendList(context);
        ToastUtils.showTextRes(context, R.string.create_group_success);
        FriendManager.getInstance().openGroupChat(room.getJid(), room.getName());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        isZYCoinPresent = getIntent().getBooleanExtra("isZYCoinPresent", false);
        initTitleBar();
        initViews();
    }
}
