/*
 * Extends the SDK's liveness screen so that, after the base class handles completion, a successful
 * capture with mIsCompletion set asks the user to pick a clear image as the comparison photo, and
 * any of three timeout statuses shows a timeout toast.
 */
package com.quadavia.im.ui.account.auth;

import android.view.View;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.util.ToastUtils;

import java.util.HashMap;

public class FaceLivenessExpActivity extends FaceLivenessActivity {
    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        // The superclass processes the result first; statuses other than these get no extra
        // handling here.
        super.onLivenessCompletion(status, message, base64ImageMap);
        // 添加活体处理流程
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            DialogHelper.showMessageDialog(FaceLivenessExpActivity.this, "提示", "请选择下列一张五官清晰的图片作为对照图", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (status == FaceStatusEnum.Error_DetectTimeout
                || status == FaceStatusEnum.Error_LivenessTimeout
                || status == FaceStatusEnum.Error_Timeout) {
            ToastUtils.showToast(FaceLivenessExpActivity.this, "活体检测, 采集超时");
        }
    }
}
