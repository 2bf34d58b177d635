package com.galtalin.lky.galtalin.record;

import android.graphics.Bitmap;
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

import java.io.File;

/**
 * Plays a clip ready to publish (extra "mTidalPatRecordDraftBean") in a loop, with its own sound
 * at the draft's video volume. "下一步" hands the clip to the upload screen through the broadcast
 * {@link RecordVideoActivity#ACTION_RECORD_DONE}, and saves the clip's first frame as its cover
 * ("&lt;appDir&gt;/videoThumb_*.jpg") through {@link BitmapSaveTask}. Extra "isFromCrop" is true
 * when the clip was just cut by {@link VideoCropActivity}.
 */
public class VideoPlayActivity extends BaseActivity {

    private VideoView videoView;
    private TidalPatRecordDraftBean draft;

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
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            float volume = draft.getVideoVolume() / 100f;
            mp.setVolume(volume, volume);
            videoView.start();
        });
        videoView.setVideoPath(draft.getVideoPath());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    private void publish() {
        videoView.stopPlayback();
        Bitmap cover = ImageUtil.getVideoFrame(draft.getVideoPath());
        if (cover != null) {
            new BitmapSaveTask(new File(ImageUtil.createVideoThumbPath()), null).execute(cover);
        }
        RecordVideoActivity.sendRecordDone(this, draft.getVideoPath());
        finish();
    }
}
