/*
 * Step page that shows the uploaded avatar beside the live photo and posts both URLs for server
 * comparison as soon as it loads. Both URLs come from AuthActivity's static fields, which the
 * earlier upload steps fill. Success reveals the button to step 3; any failure shows a dialog
 * whose confirm starts a three-second countdown in AvatarVerifyHandler, which then returns the
 * user to step 1 by clicking the tips text.
 */
package com.quadavia.im.ui.account.auth;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.model.VerifyResult;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.ClickThrottle;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Call;

public class AvatarVerifyFragment extends LazyLoadFragment {

    private ImageView avatarImage;
    private ImageView realImage;
    private TextView verifyResultText;
    private TextView returnTipsText;
    private TextView nextButton;

    /**
     * Counts down by resending the message with a smaller what value; the weak reference lets the
     * fragment be collected while delayed messages are still queued, and a message that finds it
     * gone does nothing.
     */
    private static class AvatarVerifyHandler extends Handler {

        private WeakReference<AvatarVerifyFragment> fragmentRef;

        public AvatarVerifyHandler(AvatarVerifyFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AvatarVerifyFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // At zero the page is reset: needLoad goes back to true, the next button is hidden and
            // both texts are cleared, then the tips text is clicked to return to step 1, but only
            // while the activity is still running.
            if (msg.what == 0) {
                fragment.needLoad = true;
                fragment.nextButton.setVisibility(View.INVISIBLE);
                fragment.verifyResultText.setText("");
                fragment.returnTipsText.setText("");
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    fragment.returnTipsText.performClick();
                }
            } else {
                // For example, what = 3 shows the three-second notice and queues 2 one second
                // later, then 1, then 0, so the jump back comes about three seconds after the
                // dialog is confirmed.
                fragment.returnTipsText.setText(msg.what + "秒后自动返回上一步");
                sendEmptyMessageDelayed(--msg.what, 1000l);
            }
        }
    }

    private AvatarVerifyHandler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me_auth_avatar_verify;
    }

    @Override
    protected void lazyLoad() {
        initViews();
        loadIfReady();
        bindListeners();
    }

    private void loadIfReady() {
        // 显示头像
        ImageLoader2.getInstance().display(loginManager.getSelf().getUserId(), AuthActivity.avatarUrl, avatarImage);
        // The avatar is loaded with the user id as well as its URL; the live photo uses its URL
        // alone.
        ImageLoader2.getInstance().display(AuthActivity.realTimePhotoUrl, realImage);
        // Each run of loadIfReady posts a new comparison request.
        submitAuth();
    }

    private void bindListeners() {
        // Tapping the tips text goes back to the avatar upload step at once; the countdown
        // triggers this same click when it ends.
        returnTipsText.setOnClickListener(view -> ((AuthActivity) getActivity()).selectStep(1));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isDuplicateCall()) {
                    return;
                }
                ((AuthActivity) getActivity()).selectStep(3);
            }
        });
    }

    private void initViews() {
        View view = getView();
        avatarImage = ((ImageView) view.findViewById(R.id.iv_avatar));
        realImage = ((ImageView) view.findViewById(R.id.iv_real_img));
        verifyResultText = ((TextView) view.findViewById(R.id.tv_verify_result));
        returnTipsText = ((TextView) view.findViewById(R.id.tv_return_tips));
        nextButton = ((TextView) view.findViewById(R.id.btn_next));
    }

    private void showVerifySuccess() {
        nextButton.setVisibility(View.VISIBLE);
        verifyResultText.setText("√头像检测成功！");
    }

    private void submitAuth() {
        // Both callbacks dismiss this loading dialog before showing any result.
        DialogHelper.showLoading(getActivity(), "正在提交认证");

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", loginManager.getToken().accessToken);
        params.put("avatarUrl", AuthActivity.avatarUrl);
        params.put("realTimePhotoUrl", AuthActivity.realTimePhotoUrl);
        HttpClient.post()
                .url(loginManager.getConfig().avatarVerifyUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<VerifyResult>(VerifyResult.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        showVerifyFailure(AvatarVerifyFragment.this.getString(R.string.net_exception));
                    }

                    @Override
                    public void onResponse(ApiResponse<VerifyResult> response) {
                        DialogHelper.dismissProgressDialog();
                        // Result code 1 is the only success; otherwise the server's message is
                        // shown, or a generic failure text when that message is empty.
                        if (response.getResultCode() == 1) {
                            showVerifySuccess();
                        } else if (TextUtils.isEmpty(response.getResultMsg())) {
                            showVerifyFailure("验证失败");
                        } else {
                            showVerifyFailure(response.getResultMsg());
                        }
                    }
                });
    }

    private void showVerifyFailure(String errorMsg) {
        // The countdown starts only from this dialog's confirm listener; the handler is created on
        // the first failure and reused after that.
        DialogHelper.showConfirmDialog(getActivity(), "提示", errorMsg + "\n请重新上传头像", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyResultText.setText("×很遗憾，头像检测失败！");
                if (null == handler) {
                    handler = new AvatarVerifyHandler(AvatarVerifyFragment.this);
                }
                handler.sendEmptyMessage(3);
            }
        }, false);
    }
}
