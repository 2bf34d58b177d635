package com.quadavia.im.voice;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * The floating panel shown while the record button is held: the seconds recorded, a loudness bar
 * and a hint. Sliding the finger up switches it to the cancel state ("release to cancel"); the
 * touch listeners ask isCancelState() on release to discard or keep the recording.
 */
public class RecordingDialog extends Dialog {

    /** updateVolume takes levels 0 to 15; larger values fill the bar. */
    private static final int MAX_VOLUME = 15;

    private final ImageView micImage;
    private final ProgressBar volumeBar;
    private final TextView timeText;
    private final TextView hintText;

    private boolean cancelState = false;

    public RecordingDialog(Context context) {
        super(context, R.style.TranslucentDialog);
        setContentView(R.layout.dialog_voice_recording);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        micImage = (ImageView) findViewById(R.id.iv_record_mic);
        volumeBar = (ProgressBar) findViewById(R.id.pb_record_volume);
        timeText = (TextView) findViewById(R.id.tv_record_time);
        hintText = (TextView) findViewById(R.id.tv_record_hint);
        volumeBar.setMax(MAX_VOLUME);
    }

    /**
     * Opens in the recording state, at 0 seconds and silence.
     */
    @Override
    public void show() {
        showRecordingState();
        updateTime(0);
        updateVolume(0);
        super.show();
    }

    public boolean isCancelState() {
        return cancelState;
    }

    /** Release now discards the recording. */
    public void showCancelState() {
        cancelState = true;
        micImage.setImageResource(R.drawable.ic_record_cancel);
        volumeBar.setVisibility(View.INVISIBLE);
        hintText.setText(R.string.voice_record_release_to_cancel);
        hintText.setBackgroundResource(R.drawable.bg_record_hint_cancel);
    }

    /** Release now keeps the recording. */
    public void showRecordingState() {
        cancelState = false;
        micImage.setImageResource(R.drawable.ic_record_mic);
        volumeBar.setVisibility(View.VISIBLE);
        hintText.setText(R.string.voice_record_slide_up_to_cancel);
        hintText.setBackgroundResource(0);
    }

    public void showPaused() {
        hintText.setText(R.string.voice_record_paused);
    }

    /** second is the whole seconds recorded so far. */
    public void updateTime(int second) {
        timeText.setText(second + "\"");
    }

    public void updateVolume(int level) {
        volumeBar.setProgress(Math.max(0, Math.min(level, MAX_VOLUME)));
    }
}
