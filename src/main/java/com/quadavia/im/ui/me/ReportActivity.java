/*
 * A feedback screen where the user writes up to 150 characters and attaches up to three images
 * before posting both to the report endpoint. Picked images go through the selector, then Luban
 * compression, then FileUploadHelper, and each returned URL is appended to imagePaths. The
 * pendingUploads counter tracks images that are still in flight, so pickImages can reserve their
 * slots. refreshImages redraws the three fixed image views after each upload or deletion. onCreate
 * must run initViews before initListeners, because the listeners attach to the fields that
 * initViews fills.
 */
package com.quadavia.im.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.FileUploadHelper;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.tool.MultiImagePreviewActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.ui.base.AppContext;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import me.nereo.multi_image_selector.MultiImageSelector;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 意见反馈
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult to recognise results coming back from the image selector.
     */
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 4;
    /**
     * Holds the remote URLs returned by uploads, not local file paths; index 0..2 maps to iv1..iv3
     * and to the positions bound in bindImageClick.
     */
    List<String> imagePaths = new ArrayList<>();
    /**
     * Raised by the number of picked images, and lowered once per image on compression failure,
     * upload success or upload failure.
     */
    private int pendingUploads;
    private EditText contentEdit;
    private TextView limitText;
    private TextView submitButton;
    private TextView uploadButton;
    private ImageView imageView1, imageView2, imageView3;

    /**
     * Hides the action bar so the layout's own back button and centred title act as the header.
     */
    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("意见反馈");
    }

    /**
     * Each image view is bound to a fixed index, and the text watcher enforces the 150-character
     * limit on the description.
     */
    private void initListeners() {
        uploadButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        bindImageClick(imageView1, 0);
        bindImageClick(imageView2, 1);
        bindImageClick(imageView3, 2);
        contentEdit.addTextChangedListener(new TextWatcher() {
            int maxLength = 150;
            private CharSequence lastText;
            private int selectionStart, selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                // The counter is updated before trimming, so it can briefly show a value such as
                // "151/150".
                limitText.setText(lastText.length() + "/" + maxLength);
                if (lastText.length() > maxLength) {
                    ToastUtils.showToast(mContext, "限" + maxLength + "字");
                    // Removes the character just before the cursor. For example, typing a 151st
                    // character at the end leaves the cursor at 151, so the range 150..151 is
                    // deleted and 150 characters remain.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    // setText fires this watcher again with the shortened text, and the length
                    // check then passes. The cursor is moved back to where the removed character
                    // was.
                    contentEdit.setText(s.toString());
                    contentEdit.setSelection(tempSelection);
                }
            }
        });
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.edt_content);
        limitText = (TextView) findViewById(R.id.tv_limit);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        uploadButton = (TextView) findViewById(R.id.btn_upload);
        imageView1 = (ImageView) findViewById(R.id.iv1);
        imageView2 = (ImageView) findViewById(R.id.iv2);
        imageView3 = (ImageView) findViewById(R.id.iv3);

    }

    /**
     * Both switches rely on fall-through. The first loads views from the highest used index down
     * to iv1; the second hides every view from the current count upward. For example, size 1 loads
     * iv1 and hides iv2 and iv3, while size 3 hides nothing.
     */
    final void refreshImages() {
        //刷新图片
        switch (imagePaths.size()) {
            case 3:
                loadImage(imagePaths.get(2), imageView3);
            case 2:
                loadImage(imagePaths.get(1), imageView2);
            case 1:
                loadImage(imagePaths.get(0), imageView1);
                break;
        }
        //隐藏多余的控件
        switch (imagePaths.size()) {
            case 0:
                imageView1.setVisibility(View.GONE);
            case 1:
                imageView2.setVisibility(View.GONE);
            case 2:
                imageView3.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Blank or whitespace-only text is rejected before any request; images stays null when no
     * upload has finished.
     */
    private void submitReport() {
        String desc = contentEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(desc)) {
            ToastUtils.showToast(mContext, "请输入反馈内容");
            return;
        }
        String images = null;
        if (!StringUtils2.isListEmpty(imagePaths)) {
            // Joins URLs with commas and no trailing separator, so two URLs give "a,b".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < imagePaths.size(); i++) {
                sb.append(imagePaths.get(i));
                if (i + 1 != imagePaths.size()) {
                    sb.append(",");
                }
            }
            images = sb.toString();
        }

        Map<String, String> contentParams = new HashMap<>();
        contentParams.put("access_token", AppContext.getUserStatus().accessToken);
        contentParams.put("description", desc);
        contentParams.put("images", images);
        // Posts the access token, description and image list. A failed call dismisses any progress
        // dialog and shows a network error.
        HttpClient.post()
                .url(AppContext.getConfig().reportUrl)
                .params(contentParams)
                .build()
                .execute(new JsonCallback<CountableData>(CountableData.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkError(mContext);
                    }

                    @Override
                    public void onResponse(ApiResponse<CountableData> response) {
                        // A code of 1 counts as success, and the success dialog closes the screen
                        // when dismissed; any other code shows the server's message.
                        if (response.getCode() == 1) {
                            DialogHelper.showMessageDialog(ReportActivity.this, getString(R.string.dialog_tittle_tips), "反馈成功，我们会迅速核实情况并作出处理！", views -> finish());
                        } else {
                            DialogHelper.showTipDialog((Activity) mContext, response.getMessage(), null);
                        }
                    }
                });
    }

    /**
     * Counting pending uploads reserves their slots. For example, one stored URL plus one
     * in-flight image lets the selector return only one more.
     */
    private void pickImages() {
        int used = imagePaths.size() + pendingUploads;
        if (used >= 3) {
            ToastUtils.showToast(mContext, "最多可上传" + 3 + "张图片");
            return;
        }
        MultiImageSelector.create()
                .showCamera(true)
                .count(3 - used)
                .a().start(this, REQUEST_CODE_CHOOSE_IMAGE);
    }

    /**
     * A successful compression hands the smaller file to uploadImage; a compression error releases
     * the slot reserved in onActivityResult.
     */
    private void compressImage(String path) {
        Luban.d(this)
                .load(new File(path))
                .b(3)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadImage(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        pendingUploads--;
                    }
                }).launch();
    }

    /**
     * Non-OK results, such as a cancelled selection, change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_IMAGE:
                List<String> paths = data.getStringArrayListExtra("select_result");
                // Slots are reserved before compression starts, so a pick made while uploads are
                // still running cannot exceed three images.
                pendingUploads += paths.size();
                for (int i = 0; i < paths.size(); i++) {
                    compressImage(paths.get(i));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated rapid clicks are dropped, which keeps a double tap from submitting twice or
        // opening two selectors.
        if (ClickThrottle.isDuplicateCall()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_upload:
                pickImages();
                break;
            case R.id.btn_submit:
                submitReport();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_report);
        initTitleBar();
        initViews();
        initListeners();
    }

    /**
     * Every outcome releases one pending slot. URLs are appended in the order uploads finish,
     * which may differ from the order the images were selected.
     */
    private void uploadImage(File file) {
        FileUploadHelper.uploadFile(mContext, AppContext.getUserStatus().accessToken, file, new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                pendingUploads--;
                imagePaths.add(url);
                refreshImages();
            }

            @Override
            public void onFailure() {
                pendingUploads--;
            }
        });
    }

    /**
     * pos is fixed when the listener is bound. A tap opens a preview of a copy of the current URLs
     * at that position. A long press, once confirmed, removes that index and redraws, so later
     * images shift down one view.
     */
    private void bindImageClick(ImageView view, int pos) {
        view.setOnClickListener(v -> {
            ArrayList<String> images = new ArrayList<>();
            for (int i = 0; i < imagePaths.size(); i++) {
                images.add(imagePaths.get(i));
            }
            Intent intent = new Intent(mContext, MultiImagePreviewActivity.class);
            intent.putExtra("images", images);
            intent.putExtra("position", pos);
            intent.putExtra("change_selected", false);
            startActivity(intent);
        });
        view.setOnLongClickListener(v -> {
            DialogHelper.showConfirmDialog(this, "提示", "确认删除该图片？", (dialog, which) -> {
                imagePaths.remove(pos);
                refreshImages();
            });
            return true;
        });
    }

    /**
     * Makes the view visible again, since refreshImages may have hidden it after an earlier
     * deletion.
     */
    private void loadImage(String imgUri, ImageView imgView) {
        ImageLoader2.getInstance().displayImage(imgUri, imgView);
        imgView.setVisibility(View.VISIBLE);
    }
}
