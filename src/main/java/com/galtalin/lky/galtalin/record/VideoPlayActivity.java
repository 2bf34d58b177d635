package com.galtalin.lky.galtalin.record;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.VideoView;

import com.galtalin.lky.galtalin.R;
import com.galtalin.lky.galtalin.record.bean.TidalPatRecordDraftBean;
import com.galtalin.lky.galtalin.record.render.save.BitmapSaveTask;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ImageUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.log.AppLog;

import java.io.File;
import java.io.IOException;

/**
 * Plays a clip ready to publish (extra "mTidalPatRecordDraftBean") in a loop, with its own sound
 * at the draft's video volume and the draft's background music, if any, at the music volume,
 * starting, pausing and stopping with the clip. "下一步" hands the clip to the upload screen
 * through the broadcast {@link RecordVideoActivity#ACTION_RECORD_DONE}, and saves the clip's
 * first frame as its cover ("&lt;appDir&gt;/videoThumb_*.jpg") through {@link BitmapSaveTask}.
 * Extra "isFromCrop" is true when the clip was just cut by {@link VideoCropActivity}.
 */
public class VideoPlayActivity extends BaseActivity {

    private VideoView videoView;
    private TidalPatRecordDraftBean draft;
    private MediaPlayer music;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        boolean fromCrop = getIntent().getBooleanExtra("isFromCrop", false);
        ((TextView) findViewById(R.id.tv_title_center)).setText(fromCrop ? "裁剪预览" : "视频预览");
        TextView nextText = (TextView) findViewById(R.id.tv_menu_right);
        nextText.setText("下一步");
        nextText.setOnClickListener(v -> publish());

        draft = (TidalPatRecordDraftBean) getIntent().getSerializableExtra("mTidalPatRecordDraftBean");
        if (draft == null || TextUtils.isEmpty(draft.getVideoPath())) {
            ToastUtils.show(this, "视频不存在");
            finish();
            return;
        }
        prepareMusic();
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            float volume = draft.getVideoVolume() / 100f;
            mp.setVolume(volume, volume);
            videoView.start();
            if (music != null) {
                music.start();
            }
        });
        videoView.setVideoPath(draft.getVideoPath());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
            if (music != null && videoView.isPlaying()) {
                music.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMusic();
    }

    /**
     * Loads the draft's background music, looping at the draft's music volume; without music, or
     * when its file cannot be read, the clip plays alone.
     */
    private void prepareMusic() {
        if (TextUtils.isEmpty(draft.getMusicPath())) {
            return;
        }
        music = new MediaPlayer();
        try {
            music.setDataSource(draft.getMusicPath());
            music.setLooping(true);
            float volume = draft.getMusicVolume() / 100f;
            music.setVolume(volume, volume);
            music.prepare();
        } catch (IOException e) {
            AppLog.error("background music failed", e);
            releaseMusic();
        }
    }

    private void releaseMusic() {
        if (music != null) {
            music.release();
            music = null;
        }
    }

    private void publish() {
        videoView.stopPlayback();
        releaseMusic();
        Bitmap cover = ImageUtil.getVideoFrame(draft.getVideoPath());
        if (cover != null) {
            new BitmapSaveTask(new File(ImageUtil.createVideoThumbPath()), null).execute(cover);
        }
        RecordVideoActivity.sendRecordDone(this, draft.getVideoPath());
        finish();
    }
}
