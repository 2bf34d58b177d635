/*
 * Final step page: shows either a manual-review status or the success layout, and reloads the
 * current user once an automatic check has produced a key. It reads AuthActivity.authAvailable,
 * AuthActivity.authCheckKey and the host activity's review record, so these should be set before
 * the page fills its views. lazyLoad binds the views, fills them and sets the button listener;
 * setUserVisibleHint fills them again on later visits.
 */
package com.quadavia.im.ui.account.auth;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.me.account.AuthStatues;
import com.quadavia.im.db.dao.UserCache;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.ClickThrottle;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.HashMap;

import okhttp3.Call;

public class AuthResultFragment extends LazyLoadFragment {

    private TextView manualCheckTipsText;
    private TextView manualCheckResultText;
    private TextView finishButton;
    private LinearLayout successLayout;
    private LinearLayout manualCheckLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me_auth_result;
    }

    @Override
    protected void lazyLoad() {
        initViews();
        loadIfReady();
        bindListeners();
    }

    private void loadIfReady() {
        // Manual-review branch, taken only when the province is unsupported and the user is not
        // audited yet: a record with status -1 shows its remark, a failure message and a restart
        // button, while no record or any other status shows the pending message.
        if (!AuthActivity.authAvailable && !loginManager.getSelf().isIdcardAudit()) {
            successLayout.setVisibility(View.GONE);
            manualCheckLayout.setVisibility(View.VISIBLE);
            AuthStatues.RecordBean record = ((AuthActivity) getActivity()).getRecord2();
            if (record != null && record.getStatus() == -1) {
                manualCheckTipsText.setText(record.getRemark());
                manualCheckResultText.setText("审核失败！");
                finishButton.setText("重新认证");
            } else {
                manualCheckTipsText.setText("你的证件已提交");
                manualCheckResultText.setText("正在审核中!");
                finishButton.setText("返回星聊");
            }
        } else {
            // Otherwise the button stays hidden while the user profile reloads and comes back when
            // the request ends, whether it fails or succeeds; with no check key there is nothing
            // to reload, so it shows at once.
            finishButton.setVisibility(View.GONE);
            if (!StringUtils2.isEmpty(AuthActivity.authCheckKey)) {
                fetchUserInfo();
            } else {
                finishButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindListeners() {
        finishButton.setOnClickListener(view -> {
            // Drops rapid repeat taps.
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            AuthStatues.RecordBean record = ((AuthActivity) getActivity()).getRecord2();
            // A rejected record sends the user back to step 0 to start again; otherwise the button
            // closes the whole flow.
            if (record != null && record.getStatus() == -1) {
                ((AuthActivity) getActivity()).selectStep(0);
            } else {
                getActivity().finish();
            }
        });
    }

    private void initViews() {
        View view = getView();
        finishButton = ((TextView) view.findViewById(R.id.btn_finish));
        manualCheckTipsText = ((TextView) view.findViewById(R.id.tv_manual_check_tips));
        manualCheckResultText = ((TextView) view.findViewById(R.id.tv_manual_check_result));
        successLayout = ((LinearLayout) view.findViewById(R.id.ly_auth_success));
        manualCheckLayout = ((LinearLayout) view.findViewById(R.id.ly_manual_check));
    }

    private void fetchUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", loginManager.getToken().accessToken);
        HttpClient.getInstance()
                .url(loginManager.getConfig().userInfoUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<User>(User.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetworkError(getActivity());
                        finishButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(ApiResponse<User> response) {
                        if (response.getResultCode() == 1) {
                            User user = response.getData();
                            // The session's user is replaced only if the cache reports the save
                            // succeeded; a result code other than 1 changes nothing, but the
                            // button is shown either way.
                            if (UserCache.getInstance().saveUser(user)) {
                                loginManager.setSelf(user);
                            }
                        }
                        finishButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Filling the views again on each later visit picks up a record the activity received
        // after the first load; this happens only while needLoad is false.
        if (isVisibleToUser) {
            if (!needLoad) {
                loadIfReady();
            }
        }
    }
}
