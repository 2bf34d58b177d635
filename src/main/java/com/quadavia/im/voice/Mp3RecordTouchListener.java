/*
 * Turns press-and-hold on a view into MP3 voice recording through the shared MP3Recorder. A press
 * starts recording and shows the RecordingDialog, and sliding up past the threshold switches the
 * dialog to cancel mode. Lifting the finger then either discards or stops the recording. The
 * recorder reports back through the RecordCallback methods, which close the dialog and pass
 * results to the VoiceRecordListener.
 */
package com.quadavia.im.voice;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.quadavia.im.R;
import com.quadavia.im.audio2.MP3Recorder;

public class Mp3RecordTouchListener implements View.OnTouchListener, RecordCallback {
    /**
     * Pixels the finger must move up from the press point to enter cancel mode, e.g. a press at y
     * 500 moved to 410 gives 90 > 80.
     */
    private final int cancelThreshold = 80;

    private RecordingDialog recordingDialog;
    private MP3Recorder     recorder;

    private VoiceRecordListener listener;
    private Context             context;

    /**
     * Set at construction and at each release while recording. A new press starts recording only
     * more than 500 ms later, so presses in the first half second after construction are ignored
     * too.
     */
    private long startTime = System.currentTimeMillis();
    private int startY = 0;
    private int duration;

    public Mp3RecordTouchListener(Context context) {
        this.context = context;
        recordingDialog = new RecordingDialog(this.context);
        recorder = MP3Recorder.getInstance();
        // The recorder is a shared instance, so the most recently created listener receives its
        // callbacks.
        recorder.setCallback(this);
    }

    private boolean isCancelGesture(int y) {
        return startY - y > cancelThreshold;
    }

    private boolean isHeldLongEnough() {
        return System.currentTimeMillis() - startTime > 500;
    }

    public void setListener(VoiceRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStop() {
        recordingDialog.dismiss();
        if (listener != null) {
            listener.onRecordCancel();
        }
    }

    @Override
    public void onRecordPaused() {
        recordingDialog.showPaused();
    }

    @Override
    public void onRecordTooShort() {
        recordingDialog.dismiss();
        listener.onRecordCancel();
        Toast.makeText(context, R.string.tip_record_time_too_short, Toast.LENGTH_SHORT).show();
    }

    public void cancelRecording() {
        if (recordingDialog != null) {
            recordingDialog.dismiss();
        }
        if (recorder != null) {
            recorder.discardRecording();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startY = (int) event.getY();
            if (isHeldLongEnough() && !recorder.isRecording()) {
                if (listener != null)
                    listener.onRecordStart();
                recordingDialog.show();
                recorder.startRecording();
                // The same event is re-dispatched as a MOVE so the cancel check runs at once for
                // the press position.
                event.setAction(MotionEvent.ACTION_MOVE);
                v.dispatchTouchEvent(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (recorder.isRecording()) {
                if (recordingDialog.isCancelState()) {
                    if (!isCancelGesture((int) event.getY())) {
                        recordingDialog.showRecordingState();
                    }
                } else {
                    if (isCancelGesture((int) event.getY())) {
                        recordingDialog.showCancelState();
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            startY = 0;
            if (recorder.isRecording()) {
                startTime = System.currentTimeMillis();
            }
            // Releasing in cancel mode discards the recording; otherwise it is stopped and the
            // result comes back through the callbacks.
            if (recordingDialog.isCancelState()) {
                recorder.discardRecording();
            } else {
                recorder.stopRecording();
            }
        }
        return true;
    }

    @Override
    public void onRecordFinished(String path) {
        recordingDialog.dismiss();
        if (listener != null) {
            listener.onRecordFinished(path, duration);
        }
    }

    @Override
    public void onRecordError() {
        recordingDialog.dismiss();
        listener.onRecordCancel();
        Toast.makeText(context, R.string.tip_voice_record_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordProgress(int second) {
        recordingDialog.updateTime(second);
        // Caps recordings at 60 seconds: the report for second 61 stops the recorder and keeps the
        // duration at 60.
        if (second > 60) {
            duration = 60;
            recorder.stopRecording();
        } else {
            duration = second;
        }
    }

    @Override
    public void onAmplitudeChanged(int v) {
        recordingDialog.updateVolume(v);
    }
}
