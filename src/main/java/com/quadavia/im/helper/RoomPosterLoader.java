/*
 * Fetches room details for a group friend row and, when the room is a video-match group, flags the
 * row and builds its poster from member avatar URLs. The poster is built only once. At that time
 * the room jid is also saved in preferences under a key for another member whose role is 3. The
 * request is asynchronous and errors are ignored.
 */
package com.quadavia.im.helper;

import android.content.Context;

import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.message.MucRoom;
import com.quadavia.im.bean.message.MucRoomMember;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.Constants;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.StringUtils2;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RoomPosterLoader {

    public void loadVideoMatchRoom(Context context, final AppContext app, final Friend roomFriend) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", app.loginState().accessToken);
        params.put("roomId", roomFriend.getRoomId());

        HttpClient.newRequest().url(app.serverConfig().roomDetailUrl).params(params).build().execute(new JsonCallback<MucRoom>(MucRoom.class) {
            @Override
            public void onResponse(ApiResponse<MucRoom> response) {
                // Only a result code of 1 with data goes on; any other response is dropped.
                if (response.getResultCode() == 1 && response.getData() != null) {
                    MucRoom room = response.getData();
                    String myUserId = app.currentUser().getUserId();
                    if (room.isVideoMatchGroup()) {
                        // The flag is written on every video-match response, even when a poster
                        // already exists.
                        FriendDao.getInstance().updateFlag(myUserId, roomFriend.getUserId(), 300);
                        Friend friend = FriendDao.getInstance().getFriend(myUserId, roomFriend.getUserId());
                        // A non-empty poster is never rebuilt, so later membership changes do not
                        // alter it.
                        if (StringUtils2.isEmpty(friend.getRoomPoster())) {
                            // 房间封面由成员头像地址逗号拼接而成
                            StringBuilder builder = new StringBuilder();
                            String roomAdminUserId = null;
                            // Avatar URLs are joined in member order; for members with avatars a,
                            // b and c the poster is "a,b,c".
                            for (int i = 0; i < room.getMembers().size(); i++) {
                                MucRoomMember member = room.getMembers().get(i);
                                if (i != 0) {
                                    builder.append(",");
                                }
                                builder.append(member.getAvatarUrl());
                                // When several other members have role 3, the last one in list
                                // order wins; the current user is always skipped.
                                if (!member.getUserId().equals(myUserId) && member.getRole() == 3) {
                                    roomAdminUserId = member.getUserId();
                                }
                            }
                            FriendDao.getInstance().updateRoomPoster(myUserId, roomFriend.getUserId(), builder.toString());
                            if (roomAdminUserId != null) {
                                // The key is the prefix plus that member's id, and nothing is
                                // saved when no such member was found.
                                PreferenceUtil.putString(context, Constants.ROOM_JID_KEY_PREFIX + roomAdminUserId, room.getJid());
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }
}
