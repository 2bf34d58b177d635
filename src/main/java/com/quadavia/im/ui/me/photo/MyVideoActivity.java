/*
 * Lists the user's short videos in a two-column grid and routes adding, editing and deleting to
 * other screens or to the server. Adding opens either the recorder or a local picker. A recorder
 * broadcast opens VideoEditActivity with the new file's path, and VideoEditActivity's
 * VIDEO_UPDATE_ACTION broadcast makes this screen reload the list from the server. The receiver
 * for both actions is registered in onCreate and unregistered in onDestroy. Deleting asks for
 * confirmation, sends the selected video's id and removes that entry locally.
 */
package com.quadavia.im.ui.me.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtalin.lky.galtalin.record.RecordVideoActivity;
import com.quadavia.im.R;
import com.quadavia.im.adapter.MyPhotoAdapter2;
import com.quadavia.im.bean.me.MyPhotoBean;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.video.ChatVideoPreviewActivity;
import com.quadavia.im.view.TipPopupWindow;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyVideoActivity extends BaseActivity implements MyPhotoAdapter2.OnPhotoActionListener{

    protected boolean initLoginManager() {
        return false;
    }

    private ImageView menuRightIcon;
    private FrameLayout emptyLayout;

    private RecyclerView videoList;
    private MyPhotoAdapter2 videoAdapter;
    /**
     * Null until the first successful load. showVideos adopts the server's list once and
     * afterwards refills that same list, so the adapter keeps rendering it.
     */
    private List<MyPhotoBean> videos;

    /**
     * Set by the delete confirmation and by onModify. deleteVideo reads its id and onDeleteSuccess
     * removes it from the list.
     */
    private MyPhotoBean selectedVideo;
    /**
     * Cap checked before the add dialog opens. With 5 videos a limit toast is shown instead of the
     * dialog.
     */
    private final int maxVideos = 5;
    /**
     * Action the recorder broadcasts, carrying the recorded file's path in the "videoPath" extra.
     */
    private final String recordAction = "com.galtalin.lky.galtalin.record";

    // 视频更新广播
    public static final String VIDEO_UPDATE_ACTION = "com.quadavia.im.video.update";
    private boolean tipShown = false;

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two actions are checked independently. A recording opens the edit screen with a
            // bean whose url is the local path; VideoEditActivity treats a bean as a new upload
            // when its id is 0.
            if (intent.getAction().equals(recordAction)) {
                String path = intent.getStringExtra("videoPath");
                MyPhotoBean video = new MyPhotoBean();
                video.setUrl(path);

                //编辑
                Intent intent1 = new Intent(MyVideoActivity.this.context, VideoEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", video);
                intent1.putExtras(bundle);
                startActivity(intent1);
            }
            // Sent by VideoEditActivity after a save succeeds, so the list is fetched again to
            // include the change.
            if (intent.getAction().equals(VIDEO_UPDATE_ACTION)) {
                loadVideos();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_photo);
        initTitleBar();
        findViews();
        loadVideos();
        // The receiver stays registered for the activity's lifetime and is unregistered in
        // onDestroy. unregisterReceiver throws IllegalArgumentException for a receiver that was
        // never registered, so the two calls must stay paired.
        registerUpdateReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("我的视频");

        // 添加按钮
        menuRightIcon = (ImageView) findViewById(R.id.iv_menu_right);
        menuRightIcon.setImageResource(R.drawable.ic_me_video_add);
        menuRightIcon.setOnClickListener(v -> showAddOptions());
    }

    // 加载视频
    private void loadVideos() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appSession.getUserSession().accessToken);
        String url = appSession.getApiConfig().videoListUrl;
        // Code 1 is success. Any other code shows the server message or, when that is empty, a
        // generic data-error toast.
        HttpClient.getInstance().url(url).params(params).build().enqueue(new ListCallback<MyPhotoBean>(MyPhotoBean.class) {
            @Override
            public void onResponse(ApiResult<MyPhotoBean> response) {
                if (response.getCode() == 1) {
                    showVideos(response.getData());
                }
                else {
                    if (TextUtils.isEmpty(response.getMessage())) {
                        ToastUtils.showToastRes(context, R.string.data_exception);
                    }
                    else {
                        ToastUtils.showToast(context, response.getMessage());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetworkError(context);
            }
        });
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VIDEO_UPDATE_ACTION);
        intentFilter.addAction(recordAction);
        registerReceiver(updateReceiver, intentFilter);
    }

    private void findViews() {
        videoList = (RecyclerView) findViewById(R.id.recyclerView);
        emptyLayout = (FrameLayout) findViewById(R.id.fl_empty);
    }

    // 选择视频
    private void showAddOptions() {
        // The null check lets the add dialog open before the first load has completed.
        if (videos == null || videos.size() < maxVideos) {
            final String[] strings = {"拍摄上传", "本地上传"};
            // Clicking either item dismisses the dialog and starts its screen: index 0 the
            // recorder, index 1 the local video picker. Item 0 starts checked.
            new AlertDialog.Builder(this).setTitle("选择视频来源").setSingleChoiceItems(strings, 0, (dialogInterface, i) -> {
                dialogInterface.dismiss();
                switch (i){
                    case 0:
                        // 录制视频
                        startActivity(new Intent(context, RecordVideoActivity.class));
                        break;
                    case 1:
                        //本地视频
                        startActivity(new Intent(context, VideoSelectActivity.class));
                        break;
                }
            }).show();
        }
        else {
            ToastUtils.showToast(context, "每人最多可上传" + maxVideos + "个短视频");
        }
    }

    // 删除视频
    private void deleteVideo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appSession.getUserSession().accessToken);
        // The id comes from selectedVideo, which onDelete sets just before this call.
        params.put("id", selectedVideo.getId() + "");
        String url = appSession.getApiConfig().deleteVideoUrl;
        HttpClient.getInstance().url(url).params(params).build().enqueue(new JsonCallback<CountableData>(CountableData.class) {

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetworkError(context);
            }

            @Override
            public void onResponse(ApiResponse<CountableData> response) {
                if (response.getCode() == 1) {
                    onDeleteSuccess();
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

    // 删除成功
    private void onDeleteSuccess() {
        // On a success code the entry is removed locally, without reloading from the server.
        videos.remove(selectedVideo);
        videoAdapter.notifyDataSetChanged();
        ToastUtils.showToast(context, "删除成功");
        updateEmptyView();
    }

    private void showUploadTip() {
        TipPopupWindow pw = new TipPopupWindow(MyVideoActivity.this, "点击上传视频");
        pw.setOnActionClickListener(v -> {
            showAddOptions();
            pw.dismiss();
        });
        View view = pw.getContentView();
        // 测量View的宽高
        view.measure(
                0,
                0);

        // Posting waits for layout so the icon width is known. The offset puts the popup's right
        // edge 40 px right of the icon centre, e.g. -(300 - 40 - 40) = -220 for a 300 px popup and
        // an 80 px icon.
        findViewById(R.id.iv_menu_right).post(() -> {
            pw.showAsDropDown(
                    menuRightIcon,
                    -(pw.getContentView().getMeasuredWidth() - menuRightIcon.getWidth() / 2 - 40),
                    -20);
        });
    }

    // 显示视频
    private void showVideos(List<MyPhotoBean> videos) {
        // The first call adopts the given list and builds the adapter. Later calls, such as
        // reloads after VIDEO_UPDATE_ACTION, clear and refill the existing list so the adapter's
        // reference stays valid.
        if (videoAdapter == null) {
            this.videos = videos;
            videoList.setLayoutManager(new GridLayoutManager(context, 2));
            videoAdapter = new MyPhotoAdapter2(context, this.videos, this);
            videoList.setAdapter(videoAdapter);
        }
        else {
            this.videos.clear();
            this.videos.addAll(videos);
            videoAdapter.notifyDataSetChanged();
        }

        // 显示上传提示
        if (!tipShown && StringUtils2.isEmpty(this.videos)) {
            // Setting the flag before showing limits the popup to the first empty result in this
            // activity's lifetime.
            tipShown = true;
            showUploadTip();
        }

        updateEmptyView();
    }

    private void updateEmptyView() {
        emptyLayout.setVisibility(StringUtils2.isEmpty(videos) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPhotoClick(int position) {
        Intent intent = new Intent(MyVideoActivity.this.context, ChatVideoPreviewActivity.class);
        // The poster is passed as the thumbnail and the url as the playable path.
        intent.putExtra("video_file_thumb", videos.get(position).getPoster());
        intent.putExtra("video_file_path", videos.get(position).getUrl());
        startActivity(intent);
    }

    @Override
    public void onDelete(int position) {
        DialogHelper.showAlertDialog(this, "提示", "确认删除该视频？", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedVideo = videos.get(position);
                deleteVideo();
            }
        });
    }

    @Override
    public void onModify(int position) {
        // VideoEditActivity shows its description-edit mode for any bean whose id is not 0. This
        // screen's video list is refreshed after a save through VIDEO_UPDATE_ACTION.
        selectedVideo = videos.get(position);
        //修改视频
        Intent intent = new Intent(context, VideoEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", selectedVideo);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
