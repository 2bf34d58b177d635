/*
 * Lets the user choose a start point for a 15 s window of a local video and writes that window out
 * as a new MP4. A seek bar sets startMs, and a looping VideoView plays the chosen window, kept
 * there by a periodic check on the main thread. crop() hands the path and start time to trim() on
 * a background task. trim() copies the compressed audio and video samples through MediaExtractor
 * and MediaMuxer, without decoding them. The result goes on in a fresh draft to VideoPlayActivity.
 */
package com.galtalin.lky.galtalin.record;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.galtalin.lky.galtalin.R;
import com.galtalin.lky.galtalin.record.bean.TidalPatRecordDraftBean;
import com.galtalin.lky.galtalin.record.helper.RecordTimeType;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.TaskRunner;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.log.AppLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Cuts a 15 s piece out of a longer local video (extra "mCurrentVideoPath"). The user slides the
 * start point; the piece loops in the preview. "完成" writes the piece to the app folder (no
 * re-encoding: the cut starts at the key frame at or before the chosen point) and opens
 * {@link VideoPlayActivity} with it.
 */
public class VideoCropActivity extends BaseActivity {

    /**
     * One seek bar unit moves the start point by this many milliseconds.
     */
    private static final int STEP_MS = 100;
    /**
     * How often, in ms, the preview's position is checked against the end of the chosen window.
     */
    private static final int LOOP_CHECK_MS = 200;

    private VideoView videoView;
    private TextView rangeText;

    private String videoPath;
    private int durationMs;
    private final int maxLengthMs = RecordTimeType.RECORD_TIME_15.getMaxDurationMs();
    /**
     * Always a multiple of STEP_MS, because only the seek bar listener sets it.
     */
    private int startMs;

    private final Handler handler = new Handler();
    /**
     * Keeps the preview inside the chosen piece.
     */
    private final Runnable loopCheck = new Runnable() {
        @Override
        public void run() {
            // Looping on the player only handles the file's real end, so this check jumps back
            // once playback passes the window's end, startMs + 15000 ms.
            if (videoView.isPlaying() && videoView.getCurrentPosition() >= startMs + maxLengthMs) {
                videoView.seekTo(startMs);
            }
            // Reposts itself until onPause removes it, so exactly one check is pending while the
            // screen is resumed.
            handler.postDelayed(this, LOOP_CHECK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop);
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("裁剪视频");
        TextView doneText = (TextView) findViewById(R.id.tv_menu_right);
        doneText.setText("完成");
        doneText.setOnClickListener(v -> crop());

        videoPath = getIntent().getStringExtra("mCurrentVideoPath");
        // Leaving here keeps videoView null, and onResume relies on that to skip playback and the
        // loop check.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            ToastUtils.show(this, "视频不存在");
            finish();
            return;
        }
        // A duration that cannot be read becomes 0, which leaves the range at 00:00 - 00:00 and
        // the start fixed at 0.
        durationMs = readDuration(videoPath);

        videoView = (VideoView) findViewById(R.id.video_view);
        rangeText = (TextView) findViewById(R.id.tv_crop_range);
        SeekBar startBar = (SeekBar) findViewById(R.id.sb_crop_start);
        // The last start that still fits a full window, in steps: a 40000 ms video gives (40000 -
        // 15000) / 100 = 250. A video shorter than 15 s gives 0.
        startBar.setMax(Math.max(0, durationMs - maxLengthMs) / STEP_MS);
        startBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only updates the label while dragging; the preview seeks once the finger lifts.
                startMs = progress * STEP_MS;
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoView.seekTo(startMs);
                videoView.start();
            }
        });
        showRange();

        videoView.setOnPreparedListener(mp -> {
            // Looping restarts the file at its end, so the seek below is needed to return to the
            // window's start.
            mp.setLooping(true);
            videoView.seekTo(startMs);
            videoView.start();
        });
        videoView.setVideoPath(videoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
            handler.postDelayed(loopCheck, LOOP_CHECK_MS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(loopCheck);
        if (videoView != null) {
            videoView.pause();
        }
    }

    private void showRange() {
        // Clamped to the video's length, so a 9000 ms video shows 00:00 - 00:09.
        int endMs = Math.min(durationMs, startMs + maxLengthMs);
        rangeText.setText(formatTime(startMs) + " - " + formatTime(endMs));
    }

    private static String formatTime(int ms) {
        // Truncates to whole seconds: 75300 ms gives 75 s, shown as "01:15".
        int seconds = ms / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private void crop() {
        videoView.pause();
        DialogHelper.showLoading(this, "正在裁剪");
        // Copied on the main thread so that slider moves during the background task cannot change
        // the cut.
        final int cropStart = startMs;
        TaskRunner.runAsync(this, e -> {
            AppLog.error("video crop failed", e);
            DialogHelper.dismissProgressDialog();
            // The screen stays open after a failure, so the user can try again.
            ToastUtils.show(context, "裁剪失败");
        }, task -> {
            File out = RecordVideoActivity.newVideoFile("crop_");
            // trim() works in microseconds and returns microseconds, so its result is divided by
            // 1000 to give the draft's duration in ms.
            long cutMs = trim(videoPath, out.getAbsolutePath(), cropStart * 1000L, maxLengthMs * 1000L) / 1000;
            task.runOnUi(self -> {
                DialogHelper.dismissProgressDialog();
                TidalPatRecordDraftBean draft = new TidalPatRecordDraftBean();
                draft.setVideoPath(out.getAbsolutePath());
                ArrayList<String> pathList = new ArrayList<>();
                pathList.add(out.getAbsolutePath());
                draft.setVideoPathList(pathList);
                draft.setDuration((int) cutMs);
                draft.setRecordTimeType(RecordTimeType.RECORD_TIME_15);
                draft.setLocalVideo(true);
                Intent intent = new Intent(self, VideoPlayActivity.class);
                intent.putExtra("isFromCrop", true);
                intent.putExtra("mTidalPatRecordDraftBean", draft);
                startActivity(intent);
                self.finish();
            });
        });
    }

    /**
     * Returns 0 when the file cannot be read or has no duration tag, and the retriever is released
     * on every path.
     */
    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int readRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies the audio and video samples from the key frame at or before startUs, for lengthUs,
     * into a new MP4 file. Returns the length actually written, in microseconds.
     */
    static long trim(String src, String dst, long startUs, long lengthUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each source track to its muxer track, or to -1 for tracks that are neither
            // audio nor video.
            int[] trackMap = new int[trackCount];
            // The read buffer must hold the largest sample, so it is at least 1 MiB or the largest
            // KEY_MAX_INPUT_SIZE among the tracks.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                } else {
                    trackMap[i] = -1;
                }
            }
            // MediaMuxer accepts the orientation hint and the tracks only before start(), so this
            // order is required.
            muxer.setOrientationHint(readRotation(src));
            muxer.start();
            started = true;

            // Starting at the previous key frame means the first video sample can be decoded on
            // its own, so the cut may begin before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The first sample read after the seek sets the base, so the written timestamps start
            // at 0.
            long baseUs = -1;
            long lastUs = 0;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                if (baseUs < 0) {
                    baseUs = timeUs;
                }
                // Stops at the first sample of any track more than lengthUs after the base.
                if (timeUs - baseUs > lengthUs) {
                    break;
                }
                int track = extractor.getSampleTrackIndex();
                // Samples timed before the base are skipped, because they would get negative
                // timestamps.
                if (timeUs >= baseUs && trackMap[track] >= 0) {
                    info.offset = 0;
                    info.size = size;
                    info.presentationTimeUs = timeUs - baseUs;
                    // Only the key-frame flag is carried over from the extractor's flags.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;
                    muxer.writeSampleData(trackMap[track], buffer, info);
                    lastUs = Math.max(lastUs, info.presentationTimeUs);
                }
                extractor.advance();
            }
            // The largest timestamp written: with a base of 4000000 us and a last sample at
            // 19000000 us, this returns 15000000.
            return lastUs;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // stop() is only valid after start(); it can still throw when no sample was
                    // written, and release() runs in either case.
                    if (started) {
                        muxer.stop();
                    }
                } catch (IllegalStateException ignored) {
                    // nothing was written
                }
                muxer.release();
            }
        }
    }
}
