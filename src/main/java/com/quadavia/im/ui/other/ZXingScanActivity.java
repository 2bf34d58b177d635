/*
 * A scan screen built on CaptureActivity that adds a back button, a gallery picker and bottom
 * margins for the tip and menu text. onCreate positions the views and then wires their clicks. A
 * picked image comes back through onActivityResult under REQUEST_PICK_IMAGE, and its file path is
 * passed to a_2.b on a new thread. A non-empty result goes back to the caller in the "SCAN_RESULT"
 * extra and the screen closes; otherwise a toast is shown and the screen stays open.
 */
package com.quadavia.im.ui.other;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.zxing.CaptureActivity;
import com.king.zxing.p.a_2;
import com.quadavia.im.R;
import com.quadavia.im.util.ScreenUtils;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.UriUtils;

public class ZXingScanActivity extends CaptureActivity {
    /**
     * Request code matched in onActivityResult; results for any other code are ignored there.
     */
    public static final int REQUEST_PICK_IMAGE = 2;
    private ImageView backButton;
    private TextView menuView;
    private TextView tipsView;

    private void setListeners() {
        backButton.setOnClickListener(view -> finish());

        menuView.setOnClickListener(view -> {
            Intent pickImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pickImage, REQUEST_PICK_IMAGE);
        });
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        menuView = findViewById(R.id.tv_menu);
        tipsView = findViewById(R.id.tv_scan_tips);
        // Margins scale with screen height: on a 1920-pixel screen the tips sit 384 and the menu
        // 274 pixels above the bottom, by integer division. The casts assume both views sit in a
        // FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tipsView.getLayoutParams();
        params.setMargins(0, 0, 0, ScreenUtils.getScreenHeight(this) / 5);
        tipsView.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) menuView.getLayoutParams();
        params.setMargins(0, 0, 0, ScreenUtils.getScreenHeight(this) / 7);
        menuView.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and missing data stop here, so decodePickedImage always receives a
        // non-null intent.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                decodePickedImage(data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because setListeners uses the fields it assigns.
        initViews();
        setListeners();
    }

    private void decodePickedImage(Intent data) {
        String path = UriUtils.INSTANCE.getPathFromIntent(this,data);
        // When no file path can be resolved, the pick is dropped without any message.
        if(TextUtils.isEmpty(path)) {
            return;
        }
        // Decode the picked image off the main thread, then report on the UI thread
        runAsync(() -> {
            String result = a_2.b(path);
            // setResult, finish and the toast act on the activity, so they are posted back to the
            // main thread.
            runOnUiThread(()->{
                if(!StringUtils2.isEmpty(result)) {
                    Intent it = new Intent();
                    it.putExtra("SCAN_RESULT",result);
                    setResult(RESULT_OK,it);
                    finish();
                } else {
                    ToastUtils.showToast(this,"未发现二维码");
                }
            });
        });
    }

    private void runAsync(Runnable runnable) {
        // Each call starts a separate new thread.
        new Thread(runnable).start();
    }

    @Override
    public int c() {
        return R.layout.activity_zxing_scan;
    }
}
