package com.galtalin.lky.galtalin.record;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.galtalin.lky.galtalin.record.helper.RecordTimeType;
import com.quadavia.im.MyApplication;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.TaskRunner;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a short video (at most 15 s) with the device's camera app, copies it into the app's
 * folder and announces it with the broadcast {@link #ACTION_RECORD_DONE} (extra "videoPath"),
 * which the "my videos" screen turns into an upload. Has no screen of its own.
 */
public class RecordVideoActivity extends BaseActivity {

    /**
     * Broadcast sent when a clip is ready to publish; extra {@link #EXTRA_VIDEO_PATH}.
     */
    public static final String ACTION_RECORD_DONE = "com.galtalin.lky.galtalin.record";
    public static final String EXTRA_VIDEO_PATH = "videoPath";

    private static final int REQUEST_RECORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (savedInstanceState != null) {
            // Already waiting for the camera app.
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, RecordTimeType.RECORD_TIME_15.getMaxDurationMs() / 1000);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.show(this, "没有可用的相机");
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECORD) {
            return;
        }
        final Uri uri = data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || uri == null) {
            finish();
            return;
        }
        DialogHelper.showLoading(this, "正在处理视频");
        TaskRunner.runAsync(this, e -> {
            AppLog.error("record copy failed", e);
            DialogHelper.dismissProgressDialog();
            ToastUtils.show(context, "视频保存失败");
            finish();
        }, task -> {
            File out = newVideoFile("record_");
            copy(getContentResolver().openInputStream(uri), out);
            task.runOnUi(self -> {
                DialogHelper.dismissProgressDialog();
                sendRecordDone(self, out.getAbsolutePath());
                self.finish();
            });
        });
    }

    /**
     * Announces a finished clip to the "my videos" screen.
     */
    public static void sendRecordDone(Context context, String videoPath) {
        Intent intent = new Intent(ACTION_RECORD_DONE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        context.sendBroadcast(intent);
    }

    /**
     * A new file in the app folder's "video" directory, e.g. "&lt;appDir&gt;/video/record_1700000000000.mp4".
     */
    static File newVideoFile(String prefix) {
        File dir = new File(MyApplication.getInstance().appDir, "video");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".mp4");
    }

    private static void copy(InputStream in, File dest) throws IOException {
        if (in == null) {
            throw new IOException("no video data");
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
