/* Stand-in for the unserved Baidu face liveness SDK (class ui.FaceLivenessActivity): the liveness
   screen. There is no camera or licence here, so on start the check ends at once as failed,
   through onLivenessCompletion, and the screen closes with RESULT_CANCELED. */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    /** The captured face image (Base64), handed to the caller after a successful check. */
    public static String BASE64_PIC;

    protected boolean mIsCompletion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLivenessCompletion(FaceStatusEnum.Error_Timeout,
                "face liveness unavailable: no camera or licence", new HashMap<>());
    }

    public void onLivenessCompletion(FaceStatusEnum status, String message,
                                     HashMap<String, String> base64ImageMap) {
        if (status == FaceStatusEnum.OK) {
            mIsCompletion = true;
            if (base64ImageMap != null && !base64ImageMap.isEmpty()) {
                BASE64_PIC = base64ImageMap.values().iterator().next();
            }
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
