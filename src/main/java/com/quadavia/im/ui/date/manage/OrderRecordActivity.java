/*
 * A screen where the user writes a record for a date: an application reason when fillType is 0, or
 * a success or failure result with up to three images when it is 1 or 2. onCreate reads fillType
 * from the intent, and the title bar and views branch on it. Images go from pickImages to the
 * selector, then to onActivityResult, then to compressAndUpload and uploadImage; each uploaded
 * server path is appended to selectedImages and drawn by refreshImages. selectedImages and
 * pendingUploads together keep the total at three or fewer. submit posts the text, plus any
 * uploaded paths joined with commas, to the apply URL or the result URL.
 */
package com.quadavia.im.ui.date.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import me.nereo.multi_image_selector.MultiImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 约会经历
 * 1、新约见订单 2、约见成功 3、约见失败
 */
public class OrderRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to the image selector and checked in onActivityResult so that only the
     * selector's result starts uploads.
     */
    private static final int REQUEST_SELECT_IMAGE = 0x04;

    private LinearLayout headLayout;
    private TextView titleView;
    private TextView contentView;
    private EditText contentEdit;
    private TextView limitView;
    private LinearLayout picResultLayout;
    private TextView uploadButton;
    private ImageView pic1View;
    private ImageView pic2View;
    private ImageView pic3View;
    private TextView submitButton;

    /**
     * Read from the "fillType" extra, and 0 when it is missing. Type 0 posts a reason to the apply
     * URL. Types 1 and 2 post a result of "1" or "0" with a remark and any images. Only types 1
     * and 2 show the picture row.
     */
    private int fillType = 0;  // 0-新约见订单 1-约见成功 2-约见失败

    /**
     * Holds the paths returned by the upload helper, not local files. Index 0, 1 and 2 map to
     * pic1View, pic2View and pic3View, and submit joins the list in this order.
     */
    private List<String> selectedImages = new ArrayList<>();

    /**
     * Number of picked files still compressing or uploading. It is added to selectedImages.size(),
     * so a new pick cannot push the total past three while earlier uploads are in flight.
     */
    private int pendingUploads = 0;

    /**
     * Used only for the counter text and the toast; the edit text is not cut at this length, and
     * submit sends whatever was typed.
     */
    private final int maxLength = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_date_order_record);
        // Read before initTitleBar and findViews because both branch on it.
        fillType = getIntent().getIntExtra("fillType", 0);
        initTitleBar();
        findViews();
        showApplyText();
        bindListeners();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // This local hides the field titleView; the field is bound in findViews to a different
        // view id.
        TextView titleView = (TextView) findViewById(R.id.tv_title_center);
        if (fillType == 0) {
            titleView.setText("新约见订单");
        } else {
            titleView.setText("约见服务");
        }
    }

    private void findViews() {
        headLayout = (LinearLayout) findViewById(R.id.ly_head);
        titleView = (TextView) findViewById(R.id.tv_tittle);
        contentView = (TextView) findViewById(R.id.tv_content);
        contentEdit = (EditText) findViewById(R.id.edt_content);
        limitView = (TextView) findViewById(R.id.tv_limit);
        picResultLayout = (LinearLayout) findViewById(R.id.ly_result_pic);
        uploadButton = (TextView) findViewById(R.id.btn_upload);
        pic1View = (ImageView) findViewById(R.id.iv_pic1);
        pic2View = (ImageView) findViewById(R.id.iv_pic2);
        pic3View = (ImageView) findViewById(R.id.iv_pic3);
        submitButton = (TextView) findViewById(R.id.btn_submit);

        if (!coreManager.getUser().isSingle()) {
            headLayout.setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
        }

        if (fillType == 0) {
            picResultLayout.setVisibility(View.GONE);
        } else {
            picResultLayout.setVisibility(View.VISIBLE);
        }
        if (fillType == 1) {
            contentView.setText("约见成功");
        }
        if (fillType == 2) {
            contentView.setText("约见失败");
        }
    }

    private void showApplyText() {
        // A missing nickname extra is concatenated as the text "null".
        titleView.setText("“" + getIntent().getStringExtra("nickname1") + "”申请约见“" + getIntent().getStringExtra("nickname2") + "”");
    }

    private void bindListeners() {
        uploadButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Each thumbnail is bound to a fixed index, so tapping pic3View previews from image 2 and
        // long-pressing it removes selectedImages entry 2.
        bindImageActions(pic1View, 0);
        bindImageActions(pic2View, 1);
        bindImageActions(pic3View, 2);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates on every change; for example, 201 characters shows "201/200" and raises
                // the toast again on each further edit.
                limitView.setText(s.length() + "/" + maxLength);
                if (s.length() > maxLength) {
                    ToastUtils.showToast(context, "不能超过" + maxLength + "字~");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void bindImageActions(ImageView imageView, final int position) {
        imageView.setOnClickListener(v -> {
            // The list is copied into a new ArrayList before being put into the preview intent.
            ArrayList<String> images = new ArrayList<>();
            for (int i = 0; i < selectedImages.size(); i++) {
                images.add(selectedImages.get(i));
            }
            Intent intent = new Intent(context, MultiImagePreviewActivity.class);
            intent.putExtra("images", images);
            intent.putExtra("position", position);
            intent.putExtra("change_selected", false);
            startActivity(intent);
        });

        imageView.setOnLongClickListener(v -> {
            DialogHelper.showConfirmDialog(OrderRecordActivity.this, "提示", "确认删除该图片？", v1 -> {
                // After the removal, refreshImages redraws from the shorter list and hides the
                // slot that is no longer used.
                selectedImages.remove(position);
                refreshImages();
            });
            return true;
        });
    }

    private void loadImage(String imagePath, ImageView imageView) {
        ImageLoader2.getInstance().loadImage(imagePath, imageView);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the thumbnails from selectedImages. The first switch loads each held path into its
     * slot, and the second hides the trailing slots. For example, deleting one of three images
     * loads the remaining two into pic1View and pic2View and hides pic3View.
     */
    private void refreshImages() {
        // 逐个上传显示，
        switch (selectedImages.size()) {
            case 1:
                loadImage(selectedImages.get(0), pic1View);
                break;
            case 2:
                loadImage(selectedImages.get(1), pic2View);
                loadImage(selectedImages.get(0), pic1View);
                break;
            case 3:
                loadImage(selectedImages.get(2), pic3View);
                loadImage(selectedImages.get(1), pic2View);
                loadImage(selectedImages.get(0), pic1View);
                break;

        }

        // The cases fall through on purpose: size 0 hides all three views, size 1 hides pic2View
        // and pic3View, size 2 hides only pic3View, and size 3 hides none.
        switch (selectedImages.size()) {
            case 0:
                pic1View.setVisibility(View.GONE);
            case 1:
                pic2View.setVisibility(View.GONE);
            case 2:
                pic3View.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Repeat taps that come too quickly are dropped before the switch runs.
        if (ClickThrottle.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_upload:
                pickImages();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // Trimmed so that input made only of whitespace counts as empty.
        String content = contentEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(content)) {
            ToastUtils.showToast(context, "请输入内容");
            return;
        }

        String images = null;
        if (!StringUtils2.isEmptyList(selectedImages)) {
            // Joins the paths with commas and no trailing comma, because the separator is added
            // only while i + 1 != size; for example, ["a","b","c"] becomes "a,b,c".
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < selectedImages.size(); i++) {
                stringBuilder.append(selectedImages.get(i));
                if (i + 1 != selectedImages.size()) {
                    stringBuilder.append(",");
                }
            }
            images = stringBuilder.toString();
        }

        String serverUrl;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getToken().accessToken);
        // Both branches send the "id" extra as dateId.
        params.put("dateId", getIntent().getStringExtra("id"));

        if (fillType == 0) {
            serverUrl = coreManager.getConfig().dateApplyUrl;
            params.put("reason", content);
        } else {
            serverUrl = coreManager.getConfig().dateResultUrl;
            // fillType 1 sends "1" and fillType 2 sends "0".
            params.put("result", fillType==1?"1":"0");
            params.put("remark", content);
            // The images key is left out when nothing has been uploaded; fillType 0 never sends
            // images.
            if (!StringUtils2.isEmpty(images)) {
                params.put("images", images);
            }
        }

        HttpClient.post().url(serverUrl).params(params).build().execute(new JsonCallback<CountableData>(CountableData.class) {

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showNetworkError(context);
            }

            @Override
            public void onResponse(ApiResponse<CountableData> response) {
                // Code 1 means success. setResult runs before the tips dialog, so the caller
                // receives RESULT_OK when its button finishes the screen.
                if (response.getCode() == 1) {
                    setResult(RESULT_OK);
                    DialogHelper.showTipsDialog(OrderRecordActivity.this, getString(R.string.dialog_tittle_tips), "提交成功！", v -> finish());
                } else {
                    // Any other code shows the server's message and leaves the screen open, so the
                    // user can edit the text and submit again.
                    DialogHelper.showMessageDialog((Activity) context, response.getMessage(), null);
                }

            }
        });
    }

    private void pickImages() {
        // With three held or uploading, nothing more is picked. Otherwise only the free slots are
        // requested, e.g. 1 held leaves 3 - 1 = 2.
        if (selectedImages.size() + pendingUploads >= 3) {
            ToastUtils.showToast(context, "最多可上传" + 3 + "张图片");
            return;
        }

        // Multi-select with the camera option, limited to the free slots; the chosen paths come
        // back in onActivityResult under REQUEST_SELECT_IMAGE.
        MultiImageSelector.create()
                .showCamera(true)
                .count(3 - selectedImages.size() - pendingUploads)
                .multi()
                .start(OrderRecordActivity.this, REQUEST_SELECT_IMAGE);
    }

    private void compressAndUpload(String path) {
        // Compresses the file with Luban; ignoreBy(3) sets Luban's size threshold below which a
        // file is not compressed. Both the success branch and the error branch end in uploadImage,
        // so each pendingUploads increment is matched by exactly one upload attempt.
        Luban.with(this)
                .load(new File(path))
                .ignoreBy(3)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onError(Throwable e) {
                        uploadImage(new File(path));
                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadImage(file);
                    }

                    @Override
                    public void onStart() {

                    }
                })
                .launch();
    }

    /**
     * Both callbacks decrement pendingUploads, which frees the slot. On success, the returned path
     * is appended, so slot order follows the order in which uploads finish, not the order of
     * picking.
     */
    private void uploadImage(File file) {
        FileUploadHelper.uploadFile(context, coreManager.getToken().accessToken, file, new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String filePath) {
                pendingUploads--;
                selectedImages.add(filePath);
                refreshImages();
            }

            @Override
            public void onFailure() {
                pendingUploads--;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled selection returns here without changing pendingUploads.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_SELECT_IMAGE) {
            // "select_result" carries the local paths of the chosen files.
            List<String> permImages = intent.getStringArrayListExtra("select_result");
            for (int i = 0; i < permImages.size(); i++) {
                // Each picked path is compressed and uploaded on its own. A failed compression
                // uploads the original file; a failed upload adds nothing and shows no message.
                pendingUploads++;
                compressAndUpload(permImages.get(i));
            }

        }
    }
}
