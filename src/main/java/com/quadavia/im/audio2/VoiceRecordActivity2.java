/*
 * Runs one recording session. The Mp3RecordTouchListener on the record button calls back
 * onRecordStart, onRecordFinished or onRecordCancel, and the screen keeps only the latest finished
 * take in recordedPath and recordedSeconds. The play button toggles a fresh VoicePlayer on that
 * file, and "use" stops playback, marks the take as used and hands it on through EventBus. onPause
 * stops playback and cancels a recording still running. onDestroy deletes the take unless used is
 * set, so after "use" the file belongs to the event's receiver.
 */
package com.quadavia.im.audio2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.audio_x.VoicePlayer;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.voice.Mp3RecordTouchListener;
import com.quadavia.im.voice.VoiceRecordListener;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * Records a voice clip as MP3 (hold the button to talk, slide up to cancel, at most 60 s), lets
 * the user listen to it and, on "use", posts a VoiceRecordEvent with the file and its length and
 * closes. Extra "isVoiceIntroduce" (boolean): the clip is the user's voice introduction. A clip
 * that is not used is deleted when the screen closes.
 */
public class VoiceRecordActivity2 extends BaseActivity implements VoiceRecordListener, View.OnClickListener {

    private TextView tipsText;
    private TextView lengthText;
    private View resultLayout;
    private TextView playButton;
    private TextView recordButton;

    private Mp3RecordTouchListener recordTouchListener;
    private VoicePlayer voicePlayer;

    /** The last finished recording, null before one. */
    private String recordedPath;
    /** Its length in whole seconds. */
    private int recordedSeconds;
    /**
     * Set only on the use path, just before finish, so that onDestroy does not delete the file the
     * event points at.
     */
    private boolean used = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_record2);
        boolean isVoiceIntroduce = getIntent().getBooleanExtra("isVoiceIntroduce", false);

        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(isVoiceIntroduce ? "语音介绍" : "录制语音");

        tipsText = (TextView) findViewById(R.id.tv_record_tips);
        lengthText = (TextView) findViewById(R.id.tv_record_length);
        resultLayout = findViewById(R.id.ly_record_result);
        playButton = (TextView) findViewById(R.id.btn_play);
        recordButton = (TextView) findViewById(R.id.btn_record);

        tipsText.setText(isVoiceIntroduce
                ? "用一段话介绍一下自己吧，比如性格、爱好和对另一半的期待，时长不超过60秒"
                : "按住下方按钮说话，时长不超过60秒");
        resultLayout.setVisibility(View.GONE);

        recordTouchListener = new Mp3RecordTouchListener(this);
        recordTouchListener.setListener(this);
        recordButton.setOnTouchListener(recordTouchListener);
        playButton.setOnClickListener(this);
        findViewById(R.id.btn_use).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickThrottle reports as a repeat is dropped, so a quick double tap on use
        // cannot post two events.
        if (ClickThrottle.isDuplicateCall()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_play:
                // A player made with new frees itself when its clip ends, and after that isPlaying
                // is false, so the next tap starts a new playback instead of stopping.
                if (voicePlayer != null && voicePlayer.isPlaying()) {
                    stopPlayback();
                } else {
                    startPlayback();
                }
                break;
            case R.id.btn_use:
                if (recordedPath == null) {
                    return;
                }
                stopPlayback();
                used = true;
                // The event takes milliseconds: a 12 s take gives 12 * 1000L = 12000.
                EventBus.getDefault().post(new VoiceRecordEvent(recordedPath, recordedSeconds * 1000L));
                finish();
                break;
            default:
                break;
        }
    }

    private void startPlayback() {
        // Stopping first releases any earlier player, so only one player is held and only one clip
        // plays.
        stopPlayback();
        voicePlayer = new VoicePlayer();
        // Only the end or a failure of the clip reaches this listener; stop() does not, which is
        // why stopPlayback resets the label itself.
        voicePlayer.setOnFinishListener(() -> playButton.setText("试听"));
        voicePlayer.play(recordedPath);
        playButton.setText("停止");
    }

    private void stopPlayback() {
        if (voicePlayer != null) {
            voicePlayer.stop();
            voicePlayer = null;
        }
        playButton.setText("试听");
    }

    @Override
    public void onRecordStart() {
        stopPlayback();
        recordButton.setText("松开 结束");
    }

    @Override
    public void onRecordFinished(String audioPath, int duration) {
        recordButton.setText("按住 重新录制");
        // The earlier take is replaced.
        if (recordedPath != null && !recordedPath.equals(audioPath)) {
            new File(recordedPath).delete();
        }
        recordedPath = audioPath;
        recordedSeconds = duration;
        lengthText.setText("时长 " + duration + " 秒");
        resultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRecordCancel() {
        // A cancelled take leaves the earlier one in place, so the label asks to re-record only
        // when a take exists.
        recordButton.setText(recordedPath == null ? "按住 录音" : "按住 重新录制");
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
        // Leaving the screen in the middle of a recording cancels it rather than letting it run on
        // in the background.
        if (MP3Recorder.getInstance().isRecording()) {
            recordTouchListener.cancelRecording();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A take that was never used is removed; a used one belongs to whoever received the event.
        if (!used && recordedPath != null) {
            new File(recordedPath).delete();
        }
    }
}
