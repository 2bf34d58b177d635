/*
 * Loads the user's rooms from the server once, when the screen is created. It keeps them in a list
 * that runs parallel to the adapter's name strings, and sends row taps and the title bar's disband
 * action on to helpers. onCreate must set the layout before initTitleBar and initViews look up
 * views. initViews must create the adapter before the response callback of loadRooms fills it. A
 * rejected or failed request leaves the list as it was and shows a toast.
 */
package com.quadavia.im.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.message.MucRoom;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.helper.MucRoomDisbandHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ToastUtils;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 我的群组
 * <p>
 * The Me tab's group entry opens it through {@link #start(Context)}. The list holds the groups the
 * user is in, from the server's room list (requestMucRoomListUrl, as MucRoomDisbandHelper reads
 * it); a row opens the room through FriendManager.joinRoom. The title bar's right item
 * disbands every group the user owns (MucRoomDisbandHelper).
 */
public class RoomActivity extends BaseActivity {
    /**
     * Rooms in the same order as the adapter's names, so a tapped row's position indexes straight
     * into this list; both are cleared and refilled together.
     */
    private final List<MucRoom> rooms = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Callable from any Context: a context that is not an activity has no task of its own, so the
     * intent gets FLAG_ACTIVITY_NEW_TASK, which startActivity needs outside an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RoomActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void initTitleBar() {
        // The layout's own title bar, with btn_back and the centre title, stands in for the action
        // bar, which is hidden.
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.my_groups);
        // Each tap builds a new MucRoomDisbandHelper from this screen and the login manager and
        // starts the disband.
        findViewById(R.id.tv_title_right).setOnClickListener(v -> new MucRoomDisbandHelper(this, loginManager).disbandGroups());
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.list_view);
        // With no rows, tv_empty shows in place of the list; that holds until a successful
        // response arrives.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // position indexes rooms directly, which works because rooms and the adapter are filled in
        // the same order.
        listView.setOnItemClickListener((parent, view, position, id) ->
                FriendManager.getInstance().joinRoom(rooms.get(position).getId()));
    }

    private void loadRooms() {
        HashMap<String, String> params = new HashMap<>();
        // One request for page 0 with up to 1000 rooms, authorized by the session's access token;
        // rooms past that page are not loaded.
        params.put("access_token", loginManager.getSession().accessToken);
        params.put("type", "0");
        params.put("pageIndex", "0");
        params.put("pageSize", "1000");
        HttpClient.get().url(loginManager.getConfig().requestMucRoomListUrl).params(params).build()
                .execute(new ListCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onResponse(ApiResult<MucRoom> result) {
                        // Only result code 1 with non-null data counts as success; anything else
                        // shows the server's message and leaves the current rows untouched.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            // Clearing both lists before adding makes a repeated load replace the
                            // rows rather than append to them.
                            rooms.clear();
                            rooms.addAll(result.getData());
                            adapter.clear();
                            for (MucRoom room : rooms) {
                                adapter.add(room.getName());
                            }
                        } else {
                            ToastUtils.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Network or parsing failures end here and show the generic error toast;
                        // the list keeps whatever it held.
                        ToastUtils.showErrorToast(mContext);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        initTitleBar();
        initViews();
        loadRooms();
    }
}
