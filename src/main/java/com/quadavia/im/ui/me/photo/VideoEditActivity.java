/*
 * Prepares and saves one short-video record passed in under the "data" extra. A bean with id 0 is
 * treated as new: a frame from the local file becomes the cover, which is saved, compressed and
 * uploaded; then the video is size-checked and uploaded; finally the whole bean is sent as JSON to
 * the save endpoint. Any other bean only has its remark compared and, if it changed, saved the
 * same way. After a successful save, a VIDEO_UPDATE_ACTION broadcast tells the video list to
 * reload.
 */
package com.quadavia.im.ui.me.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.MyPhotoBean;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.FileUploadHelper;
import com.quadavia.im.helper.TextFilter;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ImageUtil;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.log.AppLog;
import com.quadavia.im.video.ChatVideoPreviewActivity;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class VideoEditActivity extends BaseActivity {

    private TextView uploadButton;
    private RoundedImageView coverImage;
    private ImageView playButton;
    EditText remarkEdit;

    private TextView titleText;

    /**
     * Edited in place. The remark, poster and url fields are overwritten as each step succeeds,
     * and the final bean is what saveVideoInfo serializes.
     */
    private MyPhotoBean video;

    /**
     * Megabyte limit checked against the local video before upload. Only sizes strictly above it
     * are rejected, so a file of exactly 6.0 MB passes.
     */
    public static final int MAX_VIDEO_SIZE_MB = 6;

    /**
     * Set only for new videos. It is written to disk as the cover in submitEdit and recycled in
     * onDestroy.
     */
    private Bitmap coverBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_video_edit);
        initTitleBar();
        findViews();
        // 加载视频地址
        loadVideoInfo();
        // 添加监听
        setListeners();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        titleText = (TextView) findViewById(R.id.tv_title_center);
        titleText.setText("上传视频");
    }

    private void findViews() {
        coverImage = (RoundedImageView) findViewById(R.id.iv_photo);
        playButton = (ImageView) findViewById(R.id.iv_play);
        remarkEdit = (EditText) findViewById(R.id.edt_remark);

        // 上传
        uploadButton = (TextView) findViewById(R.id.btn_upload);
    }

    private void loadVideoInfo() {
        video = (MyPhotoBean) getIntent().getExtras().getSerializable("data");
        // An id of 0 marks a video not yet saved on the server, so the cover is taken from a frame
        // of the local file. Otherwise the stored poster and remark are shown and the title
        // switches to the edit wording.
        if (video.getId() == 0) {
            // 未上传的视频
            coverBitmap = ImageUtil.getVideoFrame(video.getUrl());
            coverImage.setImageBitmap(coverBitmap);
        }
        else {
            titleText.setText("修改描述");
            Glide.with(context).load(video.getPoster()).into(coverImage);
            remarkEdit.setText(video.getRemark());
        }
    }

    private void setListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VideoEditActivity.this.context, ChatVideoPreviewActivity.class);
                intent.putExtra("video_file_path", video.getUrl());
                VideoEditActivity.this.context.startActivity(intent);
            }
        });

        uploadButton.setOnClickListener(v -> {
            // 限制快速点击
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            final String remark = remarkEdit.getText().toString();
            // An empty remark skips the text check and submits at once. A non-empty one goes to
            // TextFilter.checkText with an EditCallback built on this activity.
            if (StringUtils2.isEmptyText(remark)) {
                submitEdit();
            }
            else {
                TextFilter.checkText(this, appSession, remark, new EditCallback(this));
            }
        });
    }

    final void submitEdit() {
        String remark = remarkEdit.getText().toString().trim();
        // The new-video path never compares remarks. It stores the trimmed remark and starts the
        // cover upload chain.
        if(video.getId() == 0){
            video.setRemark(remarkEdit.getText().toString().trim());
            // 上传封面
            String coverPath = ImageUtil.createVideoThumbPath();
            // The cover must exist as a file before Luban can compress it. If saving fails, the
            // chain stops with the upload-error toast.
            boolean isSuccess = ImageUtil.saveBitmap(coverBitmap, coverPath);
            if (isSuccess) {
                compressVideo(coverPath);
            }
            else {
                showUploadError();
            }
        } else {
            // For a saved video the trimmed input is compared with the stored remark. E.g. a
            // stored "hello" and a typed " hello " are equal after trimming, so only a toast is
            // shown and no request is sent.
            if(!video.getRemark().equals(remark)){
                video.setRemark(remarkEdit.getText().toString().trim());
                // 修改视频描述
                saveVideoInfo();
            } else {
                ToastUtils.showToast(context, "不修改无法更新");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 回收封面
        if (coverBitmap != null) {
            coverBitmap.recycle();
        }
    }

    // 获取源文件大小
    public static float getFileSizeMb(String path) {
        float mb;
        File file = new File(path);
        // Converts bytes to megabytes by dividing twice by 1024, e.g. 7,340,032 bytes gives 7.0.
        // File.length() returns 0 for a missing file, so such a path reports 0.
        mb = file.length() / 1024f / 1024f;
        return mb;
    }

    // 压缩封面图片后上传
    private void compressVideo(String path) {
        // Compresses the saved cover image, not the video, and passes the result to uploadCover.
        Luban.with(this)
                .load(new File(path))     // 传入要压缩的图片
                .ignoreBy(3)                  // 忽略不压缩图片的大小
                .setCompressListener(new OnCompressListener() { // 设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadCover(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        showUploadError();
                    }
                }).launch();    // 启动压缩
    }

    // 检查文件大小并开始上传
    private void checkSizeAndUpload(String path) {
        float fileSizeMb = getFileSizeMb(path);
        AppLog.debugWithTag("HTTP", "Source size: " + fileSizeMb + "MB");
        // An oversized video shows a dialog whose button closes this screen. The poster name set
        // earlier stays in the bean, but saveVideoInfo is not reached.
        if (fileSizeMb > MAX_VIDEO_SIZE_MB) {
            DialogHelper.showMessageDialog(this, "提示", "视频太大无法上传", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoEditActivity.this.finish();
                }
            });
        }
        else {
            uploadVideo(new File(path));
        }
    }

    // 上传文件
    private void uploadVideo(File file) {
        FileUploadHelper.uploadFile(context, appSession.getUserSession().accessToken, file, new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String fileName) {
                // 上传视频成功
                video.setUrl(fileName);
                // 保存视频地址
                saveVideoInfo();
            }

            @Override
            public void onFailure() {
                showUploadError();
            }
        });
    }

    private void showUploadError() {
        ToastUtils.showToast(context, "上传失败");
    }

    private void uploadCover(File file) {
        FileUploadHelper.uploadFile(context, appSession.getUserSession().accessToken, file, new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String fileName) {
                // The cover upload runs first, so the poster name is already in the bean by the
                // time the video step leads into the save.
                video.setPoster(fileName);
                // 上传视频文件
                checkSizeAndUpload(video.getUrl());
            }

            @Override
            public void onFailure() {
                showUploadError();
            }
        });
    }

    // 保存视频地址
    private void saveVideoInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appSession.getUserSession().accessToken);
        // fastjson serializes the bean's getter properties, including id, into the single "json"
        // parameter. New and edited videos use the same endpoint.
        String json = JSON.toJSONString(video);
        params.put("json", json);
        AppLog.debugWithTag("HTTP", "json：" + json);
        HttpClient.getInstance().url(appSession.getApiConfig().saveVideoUrl).params(params).build().enqueue(new JsonCallback<CountableData>(CountableData.class) {

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetworkError(context);
            }

            @Override
            public void onResponse(ApiResponse<CountableData> response) {
                // Only code 1 finishes the flow. Other codes show the server message or a generic
                // data-error toast and leave the screen open.
                if (response.getCode() == 1) {
                    onUploadFinished();
                }
                else {
                    if (TextUtils.isEmpty(response.getMessage())) {
                        ToastUtils.showToastRes(context, R.string.data_exception);
                    }
                    else {
                        DialogHelper.showTipDialog((Activity) context, response.getMessage(), (View.OnClickListener) null);
                    }
                }
            }
        });
    }

    private void onUploadFinished() {
        // The dialog's button closes this screen. The broadcast below is sent immediately, without
        // waiting for that click, so MyVideoActivity reloads its list.
        DialogHelper.showMessageDialog(this, "提示", "上传成功", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoEditActivity.this.finish();
            }
        });
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(MyVideoActivity.VIDEO_UPDATE_ACTION);
        sendBroadcast(intent);
    }
}
