/*
 * Lists the rooms of type "0" and sends one delete request for each room whose owner id equals the
 * logged-in user's id. It reports once, after every request has finished. An atomic counter tracks
 * outstanding completions, and a volatile flag remembers any failure. onDisbandFinished decrements
 * the counter and, when it reaches zero, shows either an error toast or a completion dialog.
 */
package com.quadavia.im.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quadavia.im.R;
import com.quadavia.im.bean.message.MucRoom;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.ToastUtils;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.ApiResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;

/**
 * 群聊解散辅助类。负责解散当前用户创建的所有群聊。
 */
public class MucRoomDisbandHelper {

    private Context context;
    private AppContext session;
    /**
     * Outstanding completions: one slot for the listing callback itself plus one per delete
     * request sent.
     */
    private final AtomicInteger pendingDisbands = new AtomicInteger();
    /**
     * Set by any failed delete and reset at the start of each successful listing.
     */
    private volatile boolean disbandFailed;

    public MucRoomDisbandHelper(Context context, AppContext session) {
        this.context = context;
        this.session = session;
    }

    /**
     * 解散当前用户创建的所有群聊
     */
    public void disbandGroups() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", session.getTokenInfo().accessToken);
        params.put("type", "0");
        params.put("pageIndex", "0");
        // Only page 0 with up to 1000 rooms is requested.
        params.put("pageSize", "1000");

        HttpClient.request()
                .url(session.getConfig().requestMucRoomListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onResponse(ApiResult<MucRoom> response) {
                        if (response.getResultCode() == 1) {
                            String myUserId = session.getSelf().getUserId();
                            disbandFailed = false;
                            // Starting at 1 keeps deletes that finish during the loop from
                            // reaching zero early. With two owned rooms the count reaches 3, and
                            // the two deletes plus the closing call bring it to 0. With no owned
                            // rooms, the closing call goes from 1 to 0 and shows the dialog at
                            // once.
                            pendingDisbands.set(1);
                            for (int i = 0; i < response.getData().size(); i++) {
                                // Rooms whose owner id differs from the current user's are
                                // skipped.
                                if (response.getData().get(i).getUserId().equals(myUserId)) {
                                    pendingDisbands.incrementAndGet();
                                    disbandRoom(response.getData().get(i).getId());
                                }
                            }

                            // The result is shown once every request has finished. The
                            // cast requires context to be an Activity.
                            onDisbandFinished(true);
                        } else {
                            // A non-1 listing result sends no deletes and leaves the counter
                            // untouched.
                            ToastUtils.showToast(context, response.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showErrorToast(context);
                    }
                });
    }

    /**
     * 解散指定房间
     */
    private void disbandRoom(String roomId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", session.getTokenInfo().accessToken);
        params.put("roomId", roomId);

        HttpClient.request()
                .url(session.getConfig().requestDelMucRoomUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    // A failed disband for any room is reported once all requests finish.
                    @Override
                    public void onError(Call call, Exception e) {
                        onDisbandFinished(false);
                    }

                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        // Only result code 1 counts as success; any other code marks the batch as
                        // failed.
                        onDisbandFinished(response.getResultCode() == 1);
                    }
                });
    }

    /**
     * Only the completion that brings the counter to zero reports. A failure from any single
     * request decides the result for the whole batch.
     */
    private void onDisbandFinished(boolean success) {
        if (!success) {
            disbandFailed = true;
        }
        if (pendingDisbands.decrementAndGet() == 0) {
            if (disbandFailed) {
                ToastUtils.showErrorToast(context);
            } else {
                DialogHelper.showTipDialog((Activity) context, context.getString(R.string.dialog_tittle_tips), "群组解散完毕", (View.OnClickListener) null);
            }
        }
    }
}
