/*
 * Lets the signed-in user replace their avatar after a face check against their real-name record.
 * On start it shows the current avatar and fetches the verification status, keeping the real-time
 * photo URL; an unverified user is sent away. Picking an image goes through the selector, a crop
 * and an upload that fills avatarUrl. The next step hides the upload panel, previews the new
 * avatar beside the real-time photo and posts both for checking. Success reveals a finish button
 * that returns avatarUrl to the caller; failure runs a three-second countdown that resets to the
 * upload step.
 */
package com.quadavia.im.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.me.account.AuthStatues;
import com.quadavia.im.helper.FileUploadHelper;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.model.VerifyResult;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.CropUtils;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.ui.base.AppContext;

import me.nereo.multi_image_selector.MultiImageSelector;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class AvatarUpdateActivity extends BaseActivity {
    /**
     * Destination of the crop step. It is created when a picked image comes back and read again
     * when the crop result arrives, so it must keep its value between those two results.
     */
    private Uri cropUri;
    private ImageView uploadAvatarView; // 上传的头像
    private TextView uploadButton;
    private TextView nextUploadButton; // 下一步
    private LinearLayout uploadLayout;
    /**
     * Null until an upload succeeds and cleared by every reset. The next button refuses to go on
     * while it is empty, and the finish button returns it.
     */
    private String avatarUrl; //上传头像地址
    /**
     * Filled only by a successful status request. It is sent with avatarUrl to the verify endpoint
     * and shown in the preview.
     */
    private String realTimePhotoUrl;
    private ImageView avatarView;
    private ImageView realImageView;
    private TextView tvVerifyResult;
    private TextView tvReturnTips;
    private TextView btnNext;
    /**
     * Uses msg.what as the seconds left. sendEmptyMessage(3) shows 3, then 2 and 1 a second apart.
     * The message with 0 hides the finish button, clears both texts and goes back to the upload
     * step, about three seconds in all.
     */
    private Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 0) {
                tvReturnTips.setText(msg.what + "秒后自动返回上一步");
                // Decrements the handled message's what and posts a fresh empty message with that
                // value one second later.
                sendEmptyMessageDelayed(--msg.what, 1000);
            } else {
                btnNext.setVisibility(View.INVISIBLE);
                tvVerifyResult.setText("");
                tvReturnTips.setText("");
                // resetState also repeats the status request, so realTimePhotoUrl is fetched again
                // for the next attempt.
                resetState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_avatar_update);
        initTitleBar();
        // Upload views must be found before resetState, which writes into uploadAvatarView and
        // uploadLayout. The preview views are found before bindNextListener for the same reason.
        findUploadViews();
        resetState();
        bindUploadListeners();
        findPreviewViews();
        bindNextListener();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView)findViewById(R.id.tv_title_center)).setText("个人头像修改");
    }

    private void resetState() {
        // Clearing avatarUrl makes the next button demand a new upload on every retry.
        avatarUrl = null;
        ImageLoader2.getInstance().displayAvatar(AppContext.getSelf().getUserId(), AppContext.getSelf().getAvatarUrl(), uploadAvatarView);
        uploadLayout.setVisibility(View.VISIBLE);
        requestVerifyStatus();
    }

    private void bindUploadListeners() {
        uploadButton.setOnClickListener(v -> {
            if(ClickThrottle.isFastClick()) {
                return;
            }
            MultiImageSelector
                    .c()
                    .showCamera(true)
                    .b()
                    .start(this, 4);
        });
        nextUploadButton.setOnClickListener(v -> {
            if(ClickThrottle.isFastClick()) {
                return;
            }
            // Proceeds only once an upload has set avatarUrl; otherwise a toast asks for a new
            // avatar and the upload panel stays.
            if (StringUtils2.isEmpty(avatarUrl)) {
                ToastUtils.showToast(mContext, "请选取新头像");
            } else {
                uploadLayout.setVisibility(View.GONE);
                showPreviews();
            }
        });
    }

    private void showPreviews() {
        ImageLoader2.getInstance().displayAvatar(AppContext.getSelf().getUserId(), avatarUrl, avatarView);
        ImageLoader2.getInstance().displayAvatar(AppContext.getSelf().getUserId(), realTimePhotoUrl, realImageView);
        // Previews are loaded before the request, so both images are visible while the server
        // judges them. realTimePhotoUrl is whatever the status request has stored by now, null if
        // it has not answered.
        submitAvatarVerify();
    }

    private void bindNextListener() {
        btnNext.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            Intent intent = new Intent();
            // The caller reads the new avatar URL from the avatarUrl extra with RESULT_OK.
            intent.putExtra("avatarUrl", avatarUrl);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    private void findPreviewViews() {
        avatarView = findViewById(R.id.iv_avatar);
        realImageView = findViewById(R.id.iv_real_img);
        tvVerifyResult = findViewById(R.id.tv_verify_result);
        tvReturnTips = findViewById(R.id.tv_return_tips);
        btnNext = findViewById(R.id.btn_next);
        btnNext.setText("完成");
    }

    private void findUploadViews() {
        uploadLayout = findViewById(R.id.ly_upload);
        uploadAvatarView = findViewById(R.id.iv_avatar_u);
        uploadButton = findViewById(R.id.btn_upload);
        nextUploadButton = findViewById(R.id.btn_next_u);
    }

    private void showVerifySuccess() {
        btnNext.setVisibility(View.VISIBLE);
        tvVerifyResult.setText("√头像检测成功！");
    }

    private void submitAvatarVerify() {
        DialogHelper.showProgressDialog(this, "正在提交认证");
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token" , AppContext.getSelfStatus().accessToken);
        params.put("avatarUrl", avatarUrl);
        params.put("realTimePhotoUrl", realTimePhotoUrl);
        HttpClient.post().url(AppContext.getConfig().verifyAvatarUrl).params(params).build().execute(new JsonCallback<VerifyResult>(VerifyResult.class) {
            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                showVerifyFailDialog(getString(R.string.net_exception));
            }

            @Override
            public void onResponse(ApiResponse<VerifyResult> response) {
                DialogHelper.dismissProgressDialog();
                // Result code 1 is success. Any other code shows the server message in the failure
                // dialog, or 验证失败 when that message is empty.
                if (response.getResultCode() == 1) {
                    showVerifySuccess();
                } else if (TextUtils.isEmpty(response.getResultMsg())) {
                    showVerifyFailDialog("验证失败");
                } else {
                    showVerifyFailDialog(response.getResultMsg());
                }
            }
        });
    }

    private void showVerifyFailDialog(String msg) {
        // The dialog button starts the countdown, so the reset happens only after the user
        // dismisses the message.
        DialogHelper.showTipDialog(this, "提示", msg + "\n请重新上传头像", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvVerifyResult.setText("×很遗憾，头像检测失败！");
                countdownHandler.sendEmptyMessage(3);
            }
        }, false);
    }

    private void requestVerifyStatus() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token" , AppContext.getSelfStatus().accessToken);
        HttpClient.get().url(AppContext.getConfig().authStatusUrl).params(params).build().execute(new JsonCallback<AuthStatues>(AuthStatues.class) {
            @Override
            public void onError(Call call, Exception e) {
                showErrorDialog("网络异常");
            }

            @Override
            public void onResponse(ApiResponse<AuthStatues> response) {
                // The || short-circuits, so getData() is read only when the result code is 1. A
                // failed request or an unfinished real-name check (applied not 1) shows a dialog
                // whose button closes the screen.
                if (response.getResultCode() != 1 || response.getData().getApplied() != 1) {
                    String msg = response.getResultMsg();
                    showErrorDialog(StringUtils2.isEmpty(msg) ? "你尚未完成实名认证" : msg);
                    return;
                }
                realTimePhotoUrl = response.getData().getRecord().getRealTimePhotoUrl();
            }
        });
    }

    private void showErrorDialog(String msg) {
        DialogHelper.showMessageDialog((Activity)mContext, msg, view -> finish());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and crops come back with another result code and are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 4 is the one the selector was started with; only the first selected path is
            // cropped.
            case 4: {
                // 选取头像
                List<String> list = data.getStringArrayListExtra("select_result");
                cropUri = CropUtils.createCropUri(mContext, 1);
                // The last argument, 3, is the number the next case reads as its request code.
                CropUtils.cropImage(mContext,list.get(0), cropUri, 1, 1, 600, 600,
                        3);
                break;
            }
            case 3: {
                // 上传头像
                if (cropUri != null) {
                    uploadAvatarFile(new File(cropUri.getPath()));
                } else {
                    ToastUtils.showToastRes(mContext, R.string.c_crop_failed);
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so no tick touches the views or restarts the status
        // request after the screen is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void uploadAvatarFile(File file) {
        // Success both previews the uploaded image and stores its URL, which is what unlocks the
        // next button. On failure avatarUrl keeps its previous value.
        FileUploadHelper.uploadFileP1(mContext, loginManager, file, new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                ImageLoader2.getInstance().displayAvatar(AppContext.getSelf().getUserId(), url, uploadAvatarView);
                avatarUrl = url;
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
