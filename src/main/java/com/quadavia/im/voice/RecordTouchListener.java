/*
 * Handles the same press-and-hold recording gesture as the MP3 variant, but drives the shared
 * VoiceRecorder and ends recordings at 60 seconds from the progress reports. A press starts
 * recording and shows the RecordingDialog, and moving up past the threshold switches it to cancel
 * mode. Lifting the finger or a cancelled gesture either discards or stops the recording, and the
 * recorder callbacks then close the dialog and notify the VoiceRecordListener. The canRecord flag
 * keeps the rest of a gesture from acting once the limit has ended the recording, and lifting the
 * finger restores it.
 */
package com.quadavia.im.voice;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.quadavia.im.R;
import com.quadavia.im.util.log.AppLog;

public class RecordTouchListener implements View.OnTouchListener, com.quadavia.im.voice.RecordCallback {
    private final int cancelThreshold = 80;
    /**
     * Last reported length in seconds, capped at 60, passed on with the finished file.
     */
    private int duration;

    private RecordingDialog recordingDialog;
    private VoiceRecorder   recorder;

    private VoiceRecordListener listener;
    private Context             context;

    private long startTime = System.currentTimeMillis();
    private int startY = 0;
    /**
     * Cleared when the 60-second limit ends a recording, so the remaining move and up events of
     * that press do nothing; the next up or cancel sets it back.
     */
    private boolean canRecord = true;

    public RecordTouchListener(Context context) {
        this.context = context;
        recordingDialog = new RecordingDialog(this.context);
        recorder = VoiceRecorder.getInstance();
        recorder.setCallback(this);
    }

    private boolean isCancelGesture(int y) {
        return startY - y > cancelThreshold;
    }

    private boolean isHeldLongEnough() {
        // Only 100 ms must pass since construction or since the last release during recording.
        return System.currentTimeMillis() - startTime > 100;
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
        if (listener != null) {
            listener.onRecordCancel();
        }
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
            if (canRecord) {
                startY = (int) event.getY();
                if (isHeldLongEnough() && !recorder.isRecording()) {
                    if (listener != null)
                        listener.onRecordStart();
                    recordingDialog.show();
                    recorder.startRecording();
                    // The event is re-dispatched as a MOVE so the cancel check runs at once for
                    // the press position.
                    event.setAction(MotionEvent.ACTION_MOVE);
                    v.dispatchTouchEvent(event);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (canRecord && recorder.isRecording()) {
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
            if (canRecord) {
                if (recorder.isRecording()) {
                    startTime = System.currentTimeMillis();
                }
                if (recordingDialog.isCancelState()) {
                    recorder.discardRecording();
                } else {
                    // Stops only while recording, so an up that arrives after the recorder has
                    // already ended does not stop it again.
                    if (recorder.isRecording()) {
                        recorder.stopRecording();
                    }
                }
            }
            canRecord = true;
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
        if (listener != null) {
            listener.onRecordCancel();
        }
        Toast.makeText(context, R.string.tip_voice_record_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordProgress(int second) {
        recordingDialog.updateTime(second);
        // At 60 seconds the recording ends as if the finger had lifted: in cancel mode it is
        // discarded, otherwise it is stopped and reported with a duration of 60.
        if (second >= 60) {
            duration = 60;
            canRecord = false;

            if (recorder.isRecording()) {
                startTime = System.currentTimeMillis();
            }
            if (recordingDialog.isCancelState()) {
                recorder.discardRecording();
            } else {
                recorder.stopRecording();
            }
        } else {
            duration = second;
        }

    }

    @Override
    public void onAmplitudeChanged(int v) {
        AppLog.debug("v:" + v);
        // Maps the raw amplitude to a volume level from 1 to 7 by thousands: 500 gives 1, 3500
        // gives 3, and 9000 is capped at 7.
        int level1 = v / 1000;
        AppLog.debug("level1:" + level1);
        int level2 = 7;
        if (level1 < 1) {
            level2 = 1;
            AppLog.debug("level2:" + level2);
        } else if (level1 > level2) {
            level2 = 7;
            AppLog.debug("level2:" + level2);
        } else {
            level2 = level1;
        }
        recordingDialog.updateVolume(level2);
    }
}
