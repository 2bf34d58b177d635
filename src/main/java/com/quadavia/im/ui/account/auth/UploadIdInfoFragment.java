package com.quadavia.im.ui.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.helper.FileUploadHelper;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Step 3 of the real-name wizard: photos of both sides of the ID card (uploaded at once), the
 * real name, the ID number and the address. "Next" stores them in AuthActivity's static fields
 * (the real name as authCheckKey, the key of the identity check) and moves on to the check in
 * step 4. In manual-audit provinces the same form collects the documents for the audit.
 */
public class UploadIdInfoFragment extends LazyLoadFragment {
    /** Picker request codes; AuthActivity hands the results on to this step. */
    private static final int REQUEST_FRONT = 5;
    private static final int REQUEST_BACK = 6;

    private ImageView frontImage;
    private ImageView backImage;
    private EditText nameEdit;
    private EditText idNoEdit;
    private EditText addressEdit;
    private TextView nextButton;

    private String frontUrl;
    private String backUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me_auth_upload_id_info;
    }

    @Override
    protected void lazyLoad() {
        View view = getView();
        frontImage = (ImageView) view.findViewById(R.id.iv_id_front);
        backImage = (ImageView) view.findViewById(R.id.iv_id_back);
        nameEdit = (EditText) view.findViewById(R.id.edt_real_name);
        idNoEdit = (EditText) view.findViewById(R.id.edt_id_no);
        addressEdit = (EditText) view.findViewById(R.id.edt_address);
        nextButton = (TextView) view.findViewById(R.id.btn_next);

        if (!AuthActivity.authAvailable) {
            ((TextView) view.findViewById(R.id.tv_id_front)).setText("证件正面照片");
            ((TextView) view.findViewById(R.id.tv_id_back)).setText("证件反面照片");
        }
        // Values of an earlier attempt stay, so going back here after a failed check keeps them.
        frontUrl = AuthActivity.idCardFrontPhotoUrl;
        backUrl = AuthActivity.idCardBackPhotoUrl;
        if (frontUrl != null) {
            ImageLoader2.getInstance().displayImage(frontUrl, frontImage);
        }
        if (backUrl != null) {
            ImageLoader2.getInstance().displayImage(backUrl, backImage);
        }

        frontImage.setOnClickListener(v -> pickImage(REQUEST_FRONT));
        backImage.setOnClickListener(v -> pickImage(REQUEST_BACK));
        nextButton.setOnClickListener(v -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            submit();
        });
    }

    private void pickImage(int requestCode) {
        if (ClickThrottle.isDuplicateCall()) {
            return;
        }
        MultiImageSelector.c().showCamera(true).b().start(getActivity(), requestCode);
    }

    private void submit() {
        if (StringUtils2.isEmpty(frontUrl) || StringUtils2.isEmpty(backUrl)) {
            ToastUtils.showToast(getActivity(), "请上传证件正反两面的照片");
            return;
        }
        String realName = nameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(realName)) {
            ToastUtils.showToast(getActivity(), "请输入真实姓名");
            nameEdit.requestFocus();
            return;
        }
        String idNo = idNoEdit.getText().toString().trim().toUpperCase();
        if (!idNo.matches("\\d{17}[\\dX]")) {
            ToastUtils.showToast(getActivity(), "请输入18位身份证号码");
            idNoEdit.requestFocus();
            return;
        }
        AuthActivity.idCardFrontPhotoUrl = frontUrl;
        AuthActivity.idCardBackPhotoUrl = backUrl;
        AuthActivity.authCheckKey = realName;
        AuthActivity.idCardNo = idNo;
        AuthActivity.address = addressEdit.getText().toString().trim();
        ((AuthActivity) getActivity()).selectStep(4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving while this step is hidden belong to another step.
        if (!visibleToUser || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode != REQUEST_FRONT && requestCode != REQUEST_BACK) {
            return;
        }
        List<String> paths = data.getStringArrayListExtra("select_result");
        if (paths == null || paths.isEmpty()) {
            return;
        }
        final boolean front = requestCode == REQUEST_FRONT;
        FileUploadHelper.uploadFileP1(getActivity(), loginManager, new File(paths.get(0)), new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                if (front) {
                    frontUrl = url;
                    ImageLoader2.getInstance().displayImage(url, frontImage);
                } else {
                    backUrl = url;
                    ImageLoader2.getInstance().displayImage(url, backImage);
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.showToast(getActivity(), "图片上传失败，请重试");
            }
        });
    }
}
