package com.quadavia.im.voice;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadavia.im.util.AudioPathUtils;
import com.quadavia.im.util.log.AppLog;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AMR file with the platform MediaRecorder (the counterpart of
 * MP3Recorder for the plain hold-to-talk button). Use it from the main thread; the callback is
 * called on the main thread. Loudness goes out as MediaRecorder's raw amplitude (0 to 32767)
 * every 200 ms, the elapsed whole seconds once a second. A recording of 500 ms or less is reported
 * as too short and its file deleted.
 */
public class VoiceRecorder {
    private static final long AMPLITUDE_INTERVAL = 200;
    private static final long MIN_DURATION = 500;

    private static VoiceRecorder instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder mediaRecorder;
    private RecordCallback callback;
    private String filePath;
    private long startTime;
    private boolean recording = false;
    /** The last whole second reported to onRecordProgress, -1 before the first. */
    private long lastSecond = -1;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!recording || mediaRecorder == null) {
                return;
            }
            if (callback != null) {
                int amplitude = 0;
                try {
                    amplitude = mediaRecorder.getMaxAmplitude();
                } catch (RuntimeException e) {
                    AppLog.debug("getMaxAmplitude failed: " + e);
                }
                callback.onAmplitudeChanged(amplitude);
                long second = (System.currentTimeMillis() - startTime) / 1000;
                if (second != lastSecond) {
                    lastSecond = second;
                    callback.onRecordProgress((int) second);
                }
            }
            handler.postDelayed(this, AMPLITUDE_INTERVAL);
        }
    };

    private VoiceRecorder() {
    }

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts a new recording; does nothing while one is running.
     */
    public void startRecording() {
        if (recording) {
            return;
        }
        if (callback != null) {
            callback.onRecordReady();
        }
        String path = AudioPathUtils.getRecordPath();
        if (path == null) {
            notifyError();
            return;
        }
        // AudioPathUtils names recordings for the MP3 recorder; this one writes AMR.
        filePath = path.replaceAll("\\.mp3$", ".amr");
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            AppLog.debug("voice record start failed: " + e);
            recorder.release();
            deleteFile(filePath);
            notifyError();
            return;
        }
        mediaRecorder = recorder;
        startTime = System.currentTimeMillis();
        lastSecond = -1;
        recording = true;
        if (callback != null) {
            callback.onRecordStart();
        }
        handler.post(ticker);
    }

    /**
     * Ends the recording and keeps it (unless it is too short).
     */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        boolean ok = release();
        long duration = System.currentTimeMillis() - startTime;
        if (!ok) {
            deleteFile(filePath);
            notifyError();
        } else if (duration <= MIN_DURATION) {
            deleteFile(filePath);
            if (callback != null) {
                callback.onRecordTooShort();
            }
        } else if (callback != null) {
            callback.onRecordFinished(filePath);
        }
    }

    /**
     * Ends the recording and throws it away.
     */
    public void discardRecording() {
        if (!recording) {
            return;
        }
        release();
        deleteFile(filePath);
        if (callback != null) {
            callback.onRecordStop();
        }
    }

    /** Stops and frees the MediaRecorder; false when the recorder failed to stop cleanly. */
    private boolean release() {
        recording = false;
        handler.removeCallbacks(ticker);
        boolean ok = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no valid audio was captured
            ok = false;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        return ok;
    }

    private void notifyError() {
        if (callback != null) {
            callback.onRecordError();
        }
    }

    private static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
