/*
 * Handles the avatar and live photo step of the auth flow. It shows the current avatar and seeds
 * AuthActivity.avatarUrl with it. The upload button picks an image (request 4), crops it (request
 * 3) and uploads it, replacing avatarUrl on success. The next button starts face liveness capture
 * (request 10000) unless AuthActivity.realTimePhotoUrl is already set, in which case the user may
 * skip to step 2. The captured face, passed through the static FaceLivenessActivity.BASE64_PIC, is
 * saved to a file and uploaded, and on success stored in realTimePhotoUrl before step 2 is
 * selected.
 */
package com.quadavia.im.ui.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.FileUploadHelper;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.CropUtils;
import com.quadavia.im.util.ImageUtil;
import com.quadavia.im.util.ToastUtils;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class UploadAvatarFragment extends LazyLoadFragment {
    private ImageView avatarView;
    private TextView uploadButton;
    private TextView nextButton;

    /**
     * Set when cropping starts and read when the crop result arrives, so both steps depend on the
     * same fragment instance.
     */
    private Uri imageUri;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me_auth_upload_avatar;
    }

    @Override
    protected void lazyLoad() {
        initViews();
        loadIfReady();
        bindClicks();
    }

    private void loadIfReady() {
        String userId = loginManager.getSelf().getUserId();
        ImageLoader2.getInstance().displayAvatar(userId, loginManager.getSelf().getAvatarUrl(), avatarView);
        // Seeds the shared avatar URL with the current one so later steps have a value even if no
        // new avatar is uploaded.
        AuthActivity.avatarUrl = loginManager.getSelf().getAvatarUrl();
    }

    private void bindClicks() {
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isDuplicateCall())
                    return;
                MultiImageSelector.c().showCamera(true)
                        .b().start(getActivity(), 4);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isDuplicateCall())
                    return;
                // A null realTimePhotoUrl means no live photo has been uploaded yet in this flow,
                // so capture starts at once; otherwise a dialog offers comparing with the existing
                // photo or capturing again.
                if (AuthActivity.realTimePhotoUrl == null) {
                    Intent intent = new Intent(getActivity(), FaceLivenessExpActivity.class);
                    startActivityForResult(intent, 10000);
                } else {
                    DialogHelper.showDualButtonDialog(getActivity(),
                            getString(R.string.dialog_tittle_tips), "直接对比", "重新采集",
                            "您已完成实人照片采集，可跳过采集直接进行头像对比",
                            view1 -> ((AuthActivity) getActivity()).selectStep(2),
                            // 重新采集人脸信息
                            view1 -> {
                                Intent intent = new Intent(getActivity(), FaceLivenessExpActivity.class);
                                startActivityForResult(intent, 10000);
                            });
                }
            }
        });
    }

    private void initViews() {
        View view = getView();
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        uploadButton = (TextView) view.findViewById(R.id.btn_upload);
        nextButton = (TextView) view.findViewById(R.id.btn_next);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is not visible to the user, or that carry a
        // non-OK result code, are ignored.
        if (!visibleToUser)
            return;

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 4) {
            // Only the first selected path is used; the crop's result comes back under request
            // code 3, the last argument passed below.
            List<String> path = data.getStringArrayListExtra("select_result");

            imageUri = CropUtils.createImageUri(getActivity(), 1);
            // 裁剪图片
            CropUtils.cropImage(getActivity(), path.get(0), imageUri, 1, 1, 600, 600, 3);
        } else if (requestCode == 3) {
            if (imageUri != null) {
                // A null imageUri means no crop target exists, so the crop-failed toast is shown
                // instead of uploading.
                uploadAvatarFile(new File(imageUri.getPath()));
            } else {
                ToastUtils.showToastRes(getActivity(), R.string.c_crop_failed);
            }
        } else if (requestCode == 10000) {
            uploadFaceImage(FaceLivenessActivity.BASE64_PIC);
        }
    }

    private void uploadAvatarFile(File imgFile) {
        FileUploadHelper.uploadFileP1(getActivity(), loginManager, imgFile, new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                // 头像上传成功
                ImageLoader2.getInstance().displayAvatar(loginManager.getSelf().getUserId(), url, avatarView);
                // IdInfoVerifyFragment later sends this value as its avatarUrl parameter.
                AuthActivity.avatarUrl = url;
            }

            @Override
            public void onFailure() {
                // 头像上传失败
            }
        });
    }

    private void uploadFaceImage(String encoded) {
        // The image goes to a fixed bdFace.jpg under the app directory, so each capture overwrites
        // the previous one; a failed save stops before any upload.
        String path = MyApplication.getInstance().appDir + "/bdFace.jpg";
        Bitmap bitmap = FaceLivenessActivity.base64ToBitmap(encoded);
        if (!ImageUtil.saveBitmap(bitmap, path)) {
            ToastUtils.showToast(getActivity(), "图像采集失败");
            return;
        }
        FileUploadHelper.uploadFileP1(getActivity(), loginManager, new File(path), new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String uri) {
                // BASE64_PIC is cleared on both outcomes so the same capture is not uploaded again
                // by a later result.
                FaceLivenessActivity.BASE64_PIC = null;
                AuthActivity.realTimePhotoUrl = uri;
                // 接口成功，执行下一步了
                ((AuthActivity) getActivity()).selectStep(2);
            }

            @Override
            public void onFailure() {
                FaceLivenessActivity.BASE64_PIC = null;// 失败清空
            }
        });
    }
}
