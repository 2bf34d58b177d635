/*
 * Lets the user pick a photo, compresses and uploads it, then submits the returned URL as a proof
 * to the server. Tapping the upload button opens the image selector. The selection comes back
 * through onActivityResult, which passes it to compressImage, then uploadImage. A successful
 * upload stores the URL in proofUrl, shows it in both image views and reveals the next button.
 * Pressing next posts proofUrl through submitProofs. proofUrl is the one piece of shared state:
 * the preview click, the long-press delete and the submit all read or reset it.
 */
package com.quadavia.im.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.FileUploadHelper;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.tool.SingleImagePreviewActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ToastUtils;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MarriageUpdateActivity extends BaseActivity {
    private LinearLayout uploadLayout;
    private ImageView evidenceImage;
    private TextView uploadButton;
    private TextView nextButton;

    private TextView finishButton;
    private ImageView evidenceUploadImage;
    /**
     * Holds the URL returned by the last successful upload and stays null until then. It is reset
     * to null by the long-press delete and sent as the "proofs" parameter on submit.
     */
    private String proofUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_marriage_update);
        initTitleView();
        // Must run before initListener, because the listeners are attached to the view fields that
        // initView looks up; with the order reversed those fields would still be null.
        initView();
        initListener();

    }

    private void initTitleView() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("个人头像修改");
    }

    private void initListener() {
        uploadButton.setOnClickListener(v -> {
            // When the throttle reports a duplicate call, the tap is dropped, so a quick double
            // tap does nothing more.
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            // The request code 4 passed here is the one onActivityResult switches on, so the two
            // must change together.
            MultiImageSelector.c().a(true).b().a(this, 4);
        });

        nextButton.setOnClickListener(v -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            submitProofs();
        });

        finishButton.setOnClickListener(v -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            finish();
        });

        evidenceUploadImage.setOnClickListener(v -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            Intent intent = new Intent(context, SingleImagePreviewActivity.class);
            // The preview is only visible after an upload has set proofUrl, since deleting hides
            // it again.
            intent.putExtra("image_uri", proofUrl);
            context.startActivity(intent);
        });

        evidenceUploadImage.setOnLongClickListener(v -> {
            // On confirmation the URL is cleared and both the preview and the next button are
            // hidden, so a new upload is needed before submitProofs can be reached again.
            DialogHelper.showAlertDialog(MarriageUpdateActivity.this, getString(R.string.dialog_tittle_tips), "确认删除该图片？", v1 -> {
                proofUrl = null;
                evidenceUploadImage.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            });
            // Returning true marks the long press as consumed, so the preview's click handler does
            // not also fire.
            return true;
        });

    }

    private void initView() {
        uploadLayout = (LinearLayout) findViewById(R.id.ly_upload);
        evidenceUploadImage = (ImageView) findViewById(R.id.iv_evidence_u);
        uploadButton = (TextView) findViewById(R.id.btn_upload);
        nextButton = (TextView) findViewById(R.id.btn_next);
        evidenceImage = (ImageView) findViewById(R.id.iv_evidence);
        finishButton = (TextView) findViewById(R.id.btn_finish);
    }

    private void submitProofs() {
        Map<String, String> params = new HashMap<>();
        // The token and the uploaded URL are posted as form parameters to the configured
        // proofsUpdateUrl.
        params.put("access_token", appState.getUserStatus().accessToken);
        params.put("proofs", proofUrl);
        HttpClient.post().url(appState.getConfig().proofsUpdateUrl).params(params).build().execute(new JsonCallback<CountableData>(CountableData.class) {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetworkError(context);
            }

            @Override
            public void onResponse(final ApiResponse<CountableData> response) {
                // A result code of 1 counts as success and hides the upload section. Otherwise the
                // server message is shown in a dialog, or a generic data-error toast appears when
                // that message is empty.
                if (response.getResultCode() == 1) {
                    uploadLayout.setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(response.getResultMsg())) {
                    ToastUtils.showToast(context, R.string.data_exception);
                } else {
                    DialogHelper.showTipDialog((Activity) context, response.getResultMsg(), null);
                }
            }
        });
    }

    private void compressImage(String path) {
        // A successful compression hands the file straight to uploadImage. On error only a toast
        // is shown and nothing is uploaded.
        Luban.d(this).a(new File(path)).b(3).a(new OnCompressListener() {
            @Override
            public void onSuccess(File file) {
                uploadImage(file);
            }

            @Override
            public void d() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(context, R.string.data_exception);
            }
        }).b();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored and leave proofUrl unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 4:
                List<String> images = data.getStringArrayListExtra("select_result");
                // Only the first selected path is used, even if the result list holds more than
                // one.
                compressImage(images.get(0));
                break;
        }
    }

    private void uploadImage(File file) {
        FileUploadHelper.uploadFileP1(context, appState, file, new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                // The URL is stored before the next button is revealed, so the submit always has a
                // value to send.
                proofUrl = url;
                evidenceUploadImage.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().displayImage(url, evidenceUploadImage);
                // The same URL is loaded into both image views.
                ImageLoader2.getInstance().displayImage(url, evidenceImage);
                nextButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure() {
                // A failed upload leaves proofUrl and the views as they were before.
                ToastUtils.showNetworkError(context);
            }
        });
    }
}
