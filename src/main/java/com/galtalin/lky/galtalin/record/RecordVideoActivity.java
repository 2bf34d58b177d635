package com.galtalin.lky.galtalin.record;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.widget.TextView;

import com.galtalin.lky.galtalin.R;
import com.galtalin.lky.galtalin.record.bean.TidalPatRecordDraftBean;
import com.galtalin.lky.galtalin.record.camera.filter.helper.FilterHelper;
import com.galtalin.lky.galtalin.record.e.MusicDialogs;
import com.galtalin.lky.galtalin.record.helper.RecordTimeType;
import com.galtalin.lky.galtalin.record.render.filter.effect.AnimatedBitmapFilter;
import com.galtalin.lky.galtalin.record.render.filter.effect.PassThroughFilter;
import com.galtalin.lky.galtalin.record.render.filter.gpu.base.BaseFilter;
import com.galtalin.lky.galtalin.record.render.scene.SceneRenderer;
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
 * The recorder screen: the preview rendered by {@link SceneRenderer} with the filter chosen under
 * it (none, or an animated overlay), "音乐" to pick background
 * music from the device into the draft, and "拍摄" to record a short video (at most 15 s) with the
 * device's camera app. The clip is copied into the app's folder and the draft goes on to
 * {@link VideoPlayActivity}, whose "下一步" announces it with the broadcast
 * {@link #ACTION_RECORD_DONE} (extra "videoPath"), which the "my videos" screen turns into an upload.
 */
public class RecordVideoActivity extends BaseActivity {

    /**
     * Broadcast sent when a clip is ready to publish; extra {@link #EXTRA_VIDEO_PATH}.
     */
    public static final String ACTION_RECORD_DONE = "com.galtalin.lky.galtalin.record";
    public static final String EXTRA_VIDEO_PATH = "videoPath";

    private static final int REQUEST_RECORD = 1;
    /**
     * The animated overlay's frames and how long each shows (ms).
     */
    private static final int[] OVERLAY_FRAMES = {R.drawable.filter_sparkle_1, R.drawable.filter_sparkle_2};
    private static final int OVERLAY_INTERVAL = 300;

    private final TidalPatRecordDraftBean draft = new TidalPatRecordDraftBean();
    private GLSurfaceView preview;
    private SceneRenderer renderer;
    private BaseFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        preview = (GLSurfaceView) findViewById(R.id.gl_preview);
        renderer = new SceneRenderer(this);
        preview.setRenderer(renderer);
        setFilter(new PassThroughFilter());
        TextView filterText = (TextView) findViewById(R.id.tv_filter);
        filterText.setOnClickListener(v -> {
            boolean animated = !(filter instanceof AnimatedBitmapFilter);
            setFilter(animated ? new AnimatedBitmapFilter(this, OVERLAY_FRAMES, new FilterHelper(OVERLAY_INTERVAL)) : new PassThroughFilter());
            filterText.setText(animated ? "动画滤镜" : "无滤镜");
        });
        TextView musicText = (TextView) findViewById(R.id.tv_menu_right);
        musicText.setOnClickListener(v -> {
            BottomSheetDialog sheet = MusicDialogs.createMusicDialog(this, music -> {
                draft.setMusicId(music.getMusicId());
                // MusicLoader keeps the file's path in lyricPath
                draft.setMusicPath(music.getLyricPath());
                draft.setMusicVolume(50f);
                musicText.setText(music.getName());
            });
            if (sheet == null) {
                ToastUtils.show(this, "没有可用的音乐");
                return;
            }
            sheet.show();
        });
        findViewById(R.id.btn_record).setOnClickListener(v -> record());
    }

    @Override
    protected void onResume() {
        super.onResume();
        preview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        preview.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        filter.release();
    }

    /**
     * Draws the given filter over the preview in place of the current one, which is released.
     */
    private void setFilter(BaseFilter next) {
        renderer.setFilter(next);
        if (filter != null) {
            filter.release();
        }
        filter = next;
    }

    private void record() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, RecordTimeType.RECORD_TIME_15.getMaxDurationMs() / 1000);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.show(this, "没有可用的相机");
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
                draft.setVideoPath(out.getAbsolutePath());
                self.startActivity(new Intent(self, VideoPlayActivity.class).putExtra("mTidalPatRecordDraftBean", draft));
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
