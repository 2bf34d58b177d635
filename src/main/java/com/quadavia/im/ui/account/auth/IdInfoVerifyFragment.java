/*
 * Runs the identity check step of the auth flow. On first lazy load it binds the views, shows the
 * ID front photo and live photo taken from AuthActivity's static fields, and at once posts them
 * with the other collected details to the real-name auth URL. A success reply fills in the result
 * text and arms the next button for step 5. A failure goes through showError, which counts
 * attempts and then either offers manual review or starts a VerifyHandler countdown that returns
 * to step 3.
 */
package com.quadavia.im.ui.account.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.me.account.AuthStatues;
import com.quadavia.im.db.dao.UserCache;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.ClickThrottle;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class IdInfoVerifyFragment extends LazyLoadFragment {
    private ImageView idImageView;
    private ImageView realImageView;
    private TextView idImgLabel;
    private TextView verifyResultView;
    private TextView returnTipsView;
    private TextView nextButton;
    private VerifyHandler handler;

    /**
     * Counts failures only while AuthActivity.authAvailable is true; with maxRetryCount at 2, the
     * second such failure switches showError to the manual review path.
     */
    private int retryCount = 0;
    private int maxRetryCount = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me_auth_id_info_verify;
    }

    @Override
    protected void lazyLoad() {
        initViews();
        loadImages();
        bindListeners();
    }

    private void loadImages() {
        ImageLoader2.getInstance().displayImage(AuthActivity.idCardFrontPhotoUrl, idImageView);
        ImageLoader2.getInstance().displayImage(AuthActivity.realTimePhotoUrl, realImageView);

        submitVerify();
    }

    private void bindListeners() {
        returnTipsView.setOnClickListener(view -> {
            // Raises the inherited needLoad flag, then asks the host to switch to step 3;
            // VerifyHandler reaches this same code through performClick when its countdown ends.
            needLoad = true;
            ((AuthActivity) getActivity()).selectStep(3);
        });
    }

    private void initViews() {
        View view = getView();
        idImgLabel = (TextView) view.findViewById(R.id.tv_id_img);
        idImageView = (ImageView) view.findViewById(R.id.iv_id_img);
        realImageView = (ImageView) view.findViewById(R.id.iv_real_img);
        verifyResultView = (TextView) view.findViewById(R.id.tv_verify_result);
        returnTipsView = (TextView) view.findViewById(R.id.tv_return_tips);
        nextButton = (TextView) view.findViewById(R.id.btn_next);

        if (!AuthActivity.authAvailable) {
            idImgLabel.setText("证件照片");
        }
    }

    private void submitVerify() {
        DialogHelper.showLoading(getActivity(), "正在提交认证");

        Map<String, String> params = new HashMap<>();
        // Every value except the token comes from static fields on AuthActivity that earlier steps
        // fill in; realName is taken from authCheckKey.
        params.put("access_token", loginManager.getSelfStatus().accessToken);
        params.put("avatarUrl", AuthActivity.avatarUrl);
        params.put("realTimePhotoUrl", AuthActivity.realTimePhotoUrl);
        params.put("idcardHeadUrl", AuthActivity.idCardFrontPhotoUrl);
        params.put("idcardNationLogoUrl", AuthActivity.idCardBackPhotoUrl);
        params.put("idCardNo", AuthActivity.idCardNo);
        params.put("realName", AuthActivity.authCheckKey);
        params.put("address", AuthActivity.address);
        HttpClient.request().url(loginManager.getConfig().realNameAuthUrl)
                .params(params).build().execute(new JsonCallback<User>(User.class) {
            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                showError(getString(R.string.net_exception));
            }

            @Override
            public void onResponse(ApiResponse<User> response) {
                DialogHelper.dismissProgressDialog();
                // A result code of 1 is the only success case; any other code goes to showError
                // with the server message, or with a default failure text when that message is
                // empty.
                if (response.getResultCode() == 1) {// 成功
                    User user = response.getData();
                    showVerifyResult(user);
                } else {
                    if (TextUtils.isEmpty(response.getResultMsg())) {
                        showError("验证失败");
                    } else {
                        showError(response.getResultMsg());
                    }
                }
            }
        });
    }

    /**
     * 证件认证失败
     */
    private void showError(String message) {
        // Example with authAvailable true: on the first failure retryCount becomes 1, below 2, so
        // only the re-upload hint is added and the countdown runs; on the second failure it
        // becomes 2 and the manual review hint is added.
        nextButton.setVisibility(View.INVISIBLE);
        if (AuthActivity.authAvailable)
            retryCount++;

        if (retryCount >= maxRetryCount && AuthActivity.authAvailable) {
            message += "\n请重新上传或者申请人工审核";
        } else {
            message += "\n请重新上传";
        }
        // The result text and the follow-up action are applied only in the dialog button's
        // callback, after the user has acknowledged the message.
        DialogHelper.showConfirmDialog(getActivity(), "提示", message, view -> {
            if (AuthActivity.authAvailable) {
                verifyResultView.setText("×很遗憾，身份证检测失败！");
            } else {
                verifyResultView.setText("×很遗憾，提交审核失败！");
            }

            if (retryCount >= maxRetryCount && AuthActivity.authAvailable) {
                returnTipsView.setText("返回上一步重新上传");
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText("申请人工审核");
                nextButton.setOnClickListener(view1 -> {
                    DialogHelper.showAlertDialog(getActivity(), "人工审核申请", "上传的身份证必须真实有效、拍摄清晰完整", view2 -> {
                        DialogHelper.showWaitDialog(getActivity());
                        // The manual review request shows a wait dialog for 600 ms and then a
                        // confirmation whose button finishes the host activity.
                        nextButton.postDelayed(() -> {
                            DialogHelper.dismissProgressDialog();
                            DialogHelper.showConfirmDialog(getActivity(), "提示", "申请人工审核成功，请耐心等待结果。\n" +
                                    "审核期间可再次进行认证，", view3 -> getActivity().finish(), false);
                        }, 600);
                    });
                });
            } else {
                // The handler is created once and reused on later failures; message 3 starts a
                // three-second countdown, traced in handleMessage.
                if (handler == null) {
                    handler = new VerifyHandler(this);
                }
                handler.sendEmptyMessage(3);
            }
        }, false);
    }

    private void showVerifyResult(User user) {
        nextButton.setVisibility(View.VISIBLE);
        returnTipsView.setVisibility(View.INVISIBLE);

        if (AuthActivity.authAvailable) {
            nextButton.setText("身份证审核通过，提交认证");
        } else {
            nextButton.setText("提交审核成功，等待审核");
        }

        // With authAvailable, the returned avatar URL and the ID audit flag are written to both
        // the in-memory self user and UserCache, the local coin balance goes up by 100, and
        // RESULT_OK is set on the host; otherwise the host's record is cleared.
        if (AuthActivity.authAvailable) {
            verifyResultView.setText("√身份证检测成功！");
            loginManager.getSelf().setAvatarUrl(user.getAvatarUrl());
            UserCache.getInstance().updateAvatarUrl(loginManager.getSelf().getUserId(), user.getAvatarUrl());
            loginManager.getSelf().setIdcardAudit(true);
            UserCache.getInstance().updateIdcardAudit(loginManager.getSelf().getUserId());
            loginManager.getSelf().setZyCoin(loginManager.getSelf().getZyCoin() + 100f);
            getActivity().setResult(Activity.RESULT_OK);
        } else {
            verifyResultView.setText("√提交审核成功！");
            ((AuthActivity) getActivity()).setRecord((AuthStatues.RecordBean) null);
        }

        nextButton.setOnClickListener(view -> {
            if (ClickThrottle.isDuplicateCall())
                return;
            ((AuthActivity) getActivity()).selectStep(5);
        });
    }

    /**
     * Holds the fragment weakly so a pending delayed message does not keep it alive, and does
     * nothing once it has been collected.
     */
    private static class VerifyHandler extends Handler {
        private WeakReference<IdInfoVerifyFragment> fragmentRef;

        public VerifyHandler(IdInfoVerifyFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IdInfoVerifyFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return;
            }

            // Each nonzero message updates the label and reposts one second later with a value one
            // lower: 3, 2, 1 each show their count, and the 0 message clears the result views and
            // clicks returnTipsView to go back to step 3.
            if (msg.what != 0) {
                fragment.returnTipsView.setText(msg.what + "秒后自动返回上一步");
                sendEmptyMessageDelayed(--msg.what, 1000);
            } else {
                fragment.needLoad = true;
                fragment.nextButton.setVisibility(View.INVISIBLE);
                fragment.verifyResultView.setText("");
                fragment.returnTipsView.setText("");
                // The click is skipped when the fragment is detached or its activity is finishing,
                // because the listener casts and uses getActivity().
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    fragment.returnTipsView.performClick();
                }
            }
        }
    }
}
