/*
 * Lists the signed-in user's photos in a two-column grid and lets them add or delete photos
 * through the server API. The list is fetched once in onCreate. Adding works through a queue of
 * picked file paths: each path is compressed, uploaded as a file, then registered with the save
 * endpoint, and the next path starts only after the previous one is saved or fails to compress.
 * Deleting asks for confirmation, sends the photo id, then removes that same object from the list
 * the adapter renders. Saved photos, and a delete that empties the list, post an EventUserInfo on
 * the default EventBus.
 */
package com.quadavia.im.ui.me.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.adapter.MyPhotoAdapter;
import com.quadavia.im.bean.event.EventUserInfo;
import com.quadavia.im.bean.me.MyPhotoBean;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.FileUploadHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.tool.MultiImagePreviewActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.TipPopupWindow;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.ApiResult;
import network.http.okhttp.client.result.CountableData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 照片列表
 */

public class MyPhotoActivity extends BaseActivity implements MyPhotoAdapter.MyPhotoListener {

    protected boolean initLoginManager() {
        return false;
    }

    private ImageView rightMenuIcon;
    private FrameLayout emptyLayout;

    private RecyclerView photoList;
    private MyPhotoAdapter photoAdapter;
    /**
     * Starts as an empty list so the size check in pickPhotos works before the first load returns.
     * showPhotos later replaces it with the server's list, which the adapter then shares, so
     * in-place adds and removals here are what the grid shows after notifyDataSetChanged.
     */
    private List<MyPhotoBean> photos = new ArrayList<>();

    /**
     * Shared by the add and delete paths. An upload success sets it to a new bean holding the
     * uploaded file name, and a delete confirmation sets it to the tapped item whose id
     * deletePhoto sends.
     */
    private MyPhotoBean selectedPhoto;
    /**
     * Queue of local file paths from the selector. Every step works on index 0 and removes that
     * entry when the file is done, so the list shrinks by one per round until it is empty.
     */
    private List<String> selectedPaths;
    /**
     * Upper bound on stored photos. pickPhotos asks the selector for only the remaining slots,
     * e.g. with 7 photos it allows 3 more.
     */
    private final int maxPhotos = 10;
    private boolean tipShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_photo);
        initTitleBar();
        findViews();
        // findViews must run before this because the load's success path hands the list to
        // showPhotos, which uses the RecyclerView and the empty layout.
        loadPhotos();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("我的相册");

        // 添加按钮
        rightMenuIcon = (ImageView) findViewById(R.id.iv_menu_right);
        rightMenuIcon.setImageResource(R.drawable.ic_me_photo_add);
        rightMenuIcon.setOnClickListener(v -> pickPhotos());
    }

    // 加载照片
    private void loadPhotos() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appSession.getUserSession().accessToken);
        String url = appSession.getApiConfig().photoListUrl;
        // ListCallback parses the body into an ApiResult of MyPhotoBean. Code 1 is treated as
        // success; any other code shows the server message or, when that is empty, a generic
        // data-error toast.
        HttpClient.getInstance().url(url).params(params).build().enqueue(new ListCallback<MyPhotoBean>(MyPhotoBean.class) {
            @Override
            public void onResponse(ApiResult<MyPhotoBean> response) {
                if (response.getCode() == 1) {
                    showPhotos(response.getData());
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

    private void findViews() {
        photoList = (RecyclerView) findViewById(R.id.recyclerView);
        emptyLayout = (FrameLayout) findViewById(R.id.fl_empty);
    }

    // 选照片
    private void pickPhotos() {
        // A confirmation alert comes first. Only its confirm button opens the multi-image
        // selector, with the camera enabled and request code 4, which onActivityResult matches.
        if (photos.size() < maxPhotos) {
            String message = "仅限上传本人照片，非本人照片可分享到真约圈，否则会被系统删除！";
            DialogHelper.showAlertDialog(this, getString(R.string.dialog_tittle_tips), message, v ->
                MultiImageSelector.create().showCamera(true).count(maxPhotos - photos.size()).a().start(this, 4)
            );
        }
        else {
            ToastUtils.showToast(context, "每人最多可上传" + maxPhotos + "张");
        }
    }

    // 选择照片结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks return without touching state. Only request code 4 is handled, and the
        // chosen paths are read from the "select_result" extra.
        if (resultCode != RESULT_OK) {
            return;
        } else {
            if (requestCode == 4) {
                selectedPaths = data.getStringArrayListExtra("select_result");
                // 添加照片
                DialogHelper.showLoading(this, "正在上传中");
                compressAndUpload();
            }
        }
    }

    // 压缩上传
    private void compressAndUpload() {
        // Works on the head of the queue. The next head is started from onPhotoAdded or from
        // onError below, so files are handled one at a time in selection order.
        String path = selectedPaths.get(0);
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
                        // 压缩成功后调用，返回压缩后的图片文件
                        uploadFile(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        ToastUtils.showToastRes(context, R.string.data_exception);
                        // A file that fails to compress is dropped with a toast and the queue
                        // moves on. E.g. with 3 picked files where the second fails, and uploads
                        // succeed, two photos are saved and the dialog closes after the third
                        // file.
                        selectedPaths.remove(0);
                        if (!StringUtils2.isEmpty(selectedPaths)) {
                            compressAndUpload();
                        }
                        else {
                            DialogHelper.dismissProgressDialog();
                            updateEmptyView();
                        }
                    }
                }).launch();    // 启动压缩
    }

    // 上传文件
    private void uploadFile(File file) {
        // On success the helper hands back the server-side file name. That name becomes the url of
        // a new selectedPhoto and is then registered through savePhoto.
        FileUploadHelper.checkAndUploadFile(context, appSession.getUserSession().accessToken, file, new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String fileName) {
                selectedPhoto = new MyPhotoBean();
                selectedPhoto.setUrl(fileName);
                savePhoto(fileName);
            }

            @Override
            public void onFailure() {
                // Failure closes the loading dialog without removing the head path or starting the
                // next one.
                DialogHelper.dismissProgressDialog();
            }
        }, false);
    }

    private void showUploadTip() {
        TipPopupWindow pw = new TipPopupWindow(MyPhotoActivity.this, "点击上传照片");
        pw.setOnActionClickListener(v -> {
            pickPhotos();
            pw.dismiss();
        });
        View view = pw.getContentView();
        // 测量View的宽高
        view.measure(
                0,
                0);

        // Posting defers the popup until the view tree has been laid out, so
        // rightMenuIcon.getWidth() is non-zero when the offset is computed.
        findViewById(R.id.iv_menu_right).post(() -> {
            // The x offset puts the popup's right edge 40 px right of the icon's centre. E.g. a
            // 300 px popup and an 80 px icon give -(300 - 40 - 40) = -220. The y offset lifts the
            // popup 20 px.
            pw.showAsDropDown(
                    rightMenuIcon,
                    -(pw.getContentView().getMeasuredWidth() - rightMenuIcon.getWidth() / 2 - 40),
                    -20);
        });
    }

    // 保存照片
    private void savePhoto(String fileName) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appSession.getUserSession().accessToken);
        // The url sent is the server file name returned by the upload, not the local path.
        params.put("url", fileName);
        String url = appSession.getApiConfig().savePhotoUrl;
        HttpClient.getInstance().url(url).params(params).build().enqueue(new JsonCallback<MyPhotoBean>(MyPhotoBean.class) {

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetworkError(context);
                DialogHelper.dismissProgressDialog();
            }

            @Override
            public void onResponse(ApiResponse<MyPhotoBean> response) {
                // On code 1 the bean parsed from the response is appended. Any other code shows
                // the message as a tip dialog and closes the loading dialog, leaving the rest of
                // the queue unprocessed.
                if (response.getCode() == 1) {
                    onPhotoAdded(response.getData());
                }
                else {
                    if (TextUtils.isEmpty(response.getMessage())) {
                        ToastUtils.showToastRes(context, R.string.data_exception);
                    }
                    else {
                        DialogHelper.showTipDialog((Activity) context, response.getMessage(), (View.OnClickListener) null);
                    }
                    DialogHelper.dismissProgressDialog();
                }
            }
        });
    }

    // 删除照片
    private void deletePhoto() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appSession.getUserSession().accessToken);
        // The id comes from selectedPhoto, which onDeleteClick sets just before calling here.
        params.put("id", selectedPhoto.getId() + "");
        String url = appSession.getApiConfig().deletePhotoUrl;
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

    // 添加成功
    private void onPhotoAdded(MyPhotoBean photo) {
        if (photos == null) {
            photos = new ArrayList<>();
        }
        photos.add(photo);
        // The adapter exists only once showPhotos has run, which happens when the initial load
        // succeeded. Otherwise the first added photo builds the grid here.
        if (photoAdapter == null) {
            showPhotos(photos);
        }
        else {
            photoAdapter.notifyDataSetChanged();
        }
        // Removing the head after the add advances the queue. A non-empty remainder starts the
        // next compression; otherwise the dialog closes with a success toast.
        selectedPaths.remove(0);
        if (!StringUtils2.isEmpty(selectedPaths)) {
            compressAndUpload();
        }
        else {
            DialogHelper.dismissProgressDialog();
            ToastUtils.showToast(context, "添加成功");
            updateEmptyView();
        }
        // Posted once per saved photo, even when more files remain in the queue.
        EventBus.getDefault().post(new EventUserInfo(2));
    }

    // 删除成功
    private void onDeleteSuccess() {
        // The object removed was fetched from this same list in onDeleteClick, so the entry
        // removed is the one that was tapped.
        photos.remove(selectedPhoto);
        photoAdapter.notifyDataSetChanged();
        ToastUtils.showToast(context, "删除成功");
        updateEmptyView();
        // The event with code 3 is posted only when the deletion leaves no photos.
        if (StringUtils2.isEmpty(photos)) {
            EventBus.getDefault().post(new EventUserInfo(3));
        }
    }

    // 显示图片
    private void showPhotos(List<MyPhotoBean> photos) {
        // Each call replaces the list reference and builds a new adapter over it. This keeps the
        // list the activity mutates and the list the grid renders as the same object.
        this.photos = photos;
        photoList.setLayoutManager(new GridLayoutManager(context, 2));
        photoAdapter = new MyPhotoAdapter(context, this.photos, this);
        photoList.setAdapter(photoAdapter);

        // 显示上传提示
        if (!tipShown && StringUtils2.isEmpty(this.photos)) {
            showUploadTip();
        }

        updateEmptyView();
    }

    private void updateEmptyView() {
        // Shows the placeholder when the list is empty and hides it otherwise. It is called after
        // loads, finished add runs and deletes.
        emptyLayout.setVisibility(StringUtils2.isEmpty(photos) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPhotoClick(int position) {
        // Collects every photo url in list order so the preview can page through all of them;
        // position selects the starting image.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            list.add(photos.get(i).getUrl());
        }
        Intent intent = new Intent(context, MultiImagePreviewActivity.class);
        intent.putExtra("images", list);
        intent.putExtra("position", position);
        intent.putExtra("change_selected", false);
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(int position) {
        DialogHelper.showAlertDialog(this, "提示", "确认删除该照片？", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photo is read at confirm time and stored in selectedPhoto, because
                // deletePhoto and onDeleteSuccess both take it from that field.
                selectedPhoto = photos.get(position);
                deletePhoto();
            }
        });
    }

}
