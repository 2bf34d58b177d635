/*
 * Chains four network steps, each started from the success callback of the one before. download()
 * reads the profile with the stored access token and saves it through AppContext.setSelf, then the
 * dictionaries load. downloadFriends() then reads the friend list and syncs each friend, and
 * FriendManager.downloadRooms fetches the rooms. Only after the rooms succeed does it post
 * MessageLogin, start CoreService and open MainActivity. A failure at any step calls failed(),
 * which turns the status text into a retry button that reruns the whole chain.
 */
package com.quadavia.im.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.contact.AttentionUser;
import com.quadavia.im.bean.event.MessageLogin;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.data.dict.DictManager;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.helper.FriendStatusHelper;
import com.quadavia.im.helper.MessageSender;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.base.ActionBackActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.xmpp.CoreService;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.ApiResult;
import okhttp3.Call;

/**
 * After a login: reads the user's profile and the dictionaries the screens show, keeps the user's
 * friends and rooms on the phone, starts the chat client (CoreService), then opens the main
 * screen. A failed sync can be tried again with a tap.
 */
public class DataDownloadActivity extends ActionBackActivity {
    /**
     * Serves as both the progress label and the retry button: it is disabled while a sync runs and
     * enabled again only by failed().
     */
    private TextView stateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_download);
        getSupportActionBar().hide();
        stateText = findViewById(R.id.tv_download_state);
        // A tap restarts from the profile step, so steps that already succeeded run again.
        stateText.setOnClickListener(v -> download());
        download();
    }

    private void download() {
        stateText.setText(R.string.data_downloading);
        // Disabling the text keeps a second tap from starting a parallel chain until this one
        // fails.
        stateText.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        HttpClient.get().url(AppContext.getConfig().userInfoUrl).params(params).build().execute(new JsonCallback<User>(User.class) {
            @Override
            public void onResponse(ApiResponse<User> response) {
                // A result code other than 1, or a missing profile, counts as failure, and the
                // server's message goes in front of the retry hint.
                if (response.getResultCode() != 1 || response.getData() == null) {
                    failed(response.getResultMsg());
                    return;
                }
                // The profile is saved before the friends are read because downloadFriends passes
                // AppContext.getSelf().getUserId() to every friend sync.
                AppContext.setSelf(response.getData());
                DictManager.getInstance().load(new DictManager.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        downloadFriends();
                    }

                    @Override
                    public void onFailure(String message) {
                        failed(message);
                    }
                });
            }

            @Override
            public void onError(Call call, Exception e) {
                failed(null);
            }
        });
    }

    /**
     * The user's friends, each synced as opening the friend's profile does, then the rooms.
     */
    private void downloadFriends() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        HttpClient.get().url(AppContext.getConfig().friendListUrl).params(params).build().execute(new ListCallback<AttentionUser>(AttentionUser.class) {
            @Override
            public void onResponse(ApiResult<AttentionUser> result) {
                if (result.getResultCode() != 1 || result.getData() == null) {
                    failed(result.getResultMsg());
                    return;
                }
                for (AttentionUser friend : result.getData()) {
                    // Each friend is synced with the logged-in user's id and the friend's
                    // toUserId.
                    FriendStatusHelper.syncFriendStatus(AppContext.getSelf().getUserId(), friend.getToUserId(), friend);
                }
                FriendManager.downloadRooms(new MessageSender.SendCallback() {
                    @Override
                    public void onSuccess() {
                        // MessageLogin is posted only here, after profile, dictionaries, friends
                        // and rooms have all succeeded.
                        EventBus.getDefault().post(new MessageLogin());
                        startService(CoreService.createIntent(mContext));
                        startActivity(new Intent(mContext, MainActivity.class));
                        // Finishing keeps this screen out of the back stack once the main screen
                        // is open.
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        failed(null);
                    }
                });
            }

            @Override
            public void onError(Call call, Exception e) {
                failed(null);
            }
        });
    }

    private void failed(String message) {
        // With a message the text reads the message, a full-width comma, then the retry hint; with
        // null, as for network errors and room failures, only the hint shows.
        stateText.setText((message == null ? "" : message + "，") + getString(R.string.data_download_retry));
        stateText.setEnabled(true);
    }
}
