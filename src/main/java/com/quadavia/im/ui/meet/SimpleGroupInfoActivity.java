/*
 * Shows a group's details, fetched using the "roomId" intent extra, and offers one action button
 * whose label and click depend on the user's relation to the group. loadRoom requests the room
 * info URL with the session token, stores the result in room and calls showRoomInfo. That render
 * checks the returned member list and, for non-members, the locally stored Friend record of the
 * group. A successful join through applyToJoin calls refresh, which fetches and renders the room
 * again.
 */
package com.quadavia.im.ui.meet;

import android.os.Bundle;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.MucRoom;
import com.quadavia.im.bean.message.MucRoomMember;
import com.quadavia.im.data.dict.DictManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.MessageSender;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.ui.base.AppContext;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 群信息
 */
public class SimpleGroupInfoActivity extends BaseActivity {

    private RoundedImageView avatarView; //头像
    private TextView groupNameView;//群名称
    private TextView ownerView; //群主
    private TextView typeView; //类别
    private TextView memberCountView; //群成员人数
    private TextView briefView; //简介
    private TextView actionButton; //进群聊天，或者申请群聊天
    /**
     * Last room returned by a successful load, and null before that; showRoomInfo, isMember and
     * the button listeners read it.
     */
    private MucRoom room;

    private void loadRoom() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("roomId", getIntent().getStringExtra("roomId"));
        
        HttpClient.get().url(AppContext.getConfig().roomInfoUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showLoadFailed(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<MucRoom> response) {
                        // Only result code 1 with data counts as success; any other reply shows
                        // the server message and leaves the screen as it was.
                        if (response.getResultCode() == 1 && response.getData() != null) {
                            room = response.getData();
                            showRoomInfo();
                        } else {
                            ToastUtils.show(context, response.getResultMsg());
                        }
                    }
                });
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(view -> onBackPressed());
        ((TextView) findViewById(R.id.tv_title_center)).setText("群详情");
    }

    private void refresh() {
        loadRoom();
    }

    private void findViews() {
        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        ownerView = (TextView) findViewById(R.id.tv_group_owner);
        typeView = (TextView) findViewById(R.id.tv_group_type);
        memberCountView = (TextView) findViewById(R.id.tv_group_member);
        briefView = (TextView) findViewById(R.id.tv_group_brief);
        actionButton = (TextView) findViewById(R.id.btn_action);
    }

    /**
     * 是否群成员
     */
    private boolean isMember() {
        // An absent or empty member list means not a member, with no scan.
        if (StringUtils2.isEmpty(room.getMembers())) {
            return false;
        }
        List<MucRoomMember> members = room.getMembers();
        String userId = AppContext.getUser().getUserId();
        // Linear scan comparing each member's user id with the signed-in user's id; the first
        // match returns true.
        for (int index = 0; index < members.size(); index++) {
            if (members.get(index).getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private void showRoomInfo() {
        if (room == null) {
            return;
        }
        ImageLoader2.getInstance().displayImage(room.getPoster(), avatarView);
        groupNameView.setText("群名：" + room.getName());
        ownerView.setText("群主：" + room.getMember().getNickName());
        typeView.setText("类别：" + DictManager.getInstance().getCategoryName(room.getCategory()));
        memberCountView.setText("群员：" + room.getUserSize() + "人");
        briefView.setText("简介：" + room.getDesc());

        // Members get the chat button. For others, the group's Friend record, when present, blocks
        // joining with status 1 or 3. Every other case, including a missing record, falls through
        // to the join button.
        if (isMember()) {
            //已经是群成员
            actionButton.setText("进群聊聊");
            actionButton.setBackground(context.getResources().getDrawable(R.color.zy_theme_pink));
            //点击进入群聊
            actionButton.setOnClickListener(view -> {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                openGroupChat(room.getJid(), room.getName());
            });
        } else {
            //根据自己和群组的关系显示不同信息
            Friend groupFriend = FriendDao.getInstance().getFriend(AppContext.getUser().getUserId(), room.getJid());
            if (groupFriend != null) {
                int status = groupFriend.getGroupStatus();
                if (1 == status) {
                    //你已被踢出群组
                    actionButton.setText("你已被踢出群组");
                    actionButton.setBackground(getResources().getDrawable(R.color.gray));
                    actionButton.setOnClickListener(view -> {
                        if (ClickThrottle.isFastClick()) {
                            return;
                        }
                        //请通过邀请的方式重新进入该群
                        ToastUtils.show(context, "请通过邀请的方式重新进入该群");
                    });
                    // Returns so the kicked state does not fall through to the apply button below.
                    return;
                }
                // Status 3 shows the locked label on gray and sets no click listener in this
                // branch.
                if (3 == status) {
                    //该群组已被锁定
                    actionButton.setText("该群组已被锁定");
                    actionButton.setBackground(getResources().getDrawable(R.color.gray));
                    return;
                }
            }
            //申请进群
            actionButton.setText("申请进群");
            actionButton.setBackground(context.getResources().getDrawable(R.color.zy_green));
            // Taps for which ClickThrottle.isFastClick returns true are dropped before a join
            // request is sent.
            actionButton.setOnClickListener(view -> {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                applyToJoin(room);
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_group_info);
        initTitleBar();
        findViews();
        refresh();
    }

    /**
     * 申请入群
     */
    public void applyToJoin(MucRoom groupChat) {
        FriendManager.getInstance().joinGroup(groupChat, new MessageSender.SendCallback() {
            @Override
            public void onSuccess() {
                // The member count and joined flag are updated on the passed room object. Then
                // refresh fetches the room from the server again and re-renders the count and the
                // button.
                int userSize = groupChat.getUserSize();
                groupChat.setUserSize(userSize + 1);
                groupChat.setHas_join(true);
                //修改群成员数
                refresh();
            }

            @Override
            public void onFailure() {

            }
        }, context);
    }
    
    /**
     * Called from the member branch of showRoomInfo with the loaded room's jid and name.
     */
    public void openGroupChat(String groupJid, String groupName) {
        FriendManager.getInstance().openGroupChat(groupJid, groupName);
    }
}
