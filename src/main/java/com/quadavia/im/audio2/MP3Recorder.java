/*
 * Records microphone audio to an MP3 file through a native LAME encoder and reports progress to a
 * RecordCallback on the main thread. getInstance hands out one shared recorder; startRecording
 * spawns a worker thread that, under a lock, opens an AudioRecord and writes encoded chunks to the
 * path from AudioPathUtils until the recording flag drops, then flushes and closes. The worker
 * never calls the callback directly: it posts messages and runnables to a handler on the main
 * looper, which decides at finish time whether to deliver the file, report it as too short, or
 * delete it. stopRecording and discardRecording only clear the flag, and the worker notices on its
 * next loop turn.
 */
package com.quadavia.im.audio2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quadavia.im.util.AudioPathUtils;
import com.quadavia.im.voice.RecordCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class MP3Recorder {

    /**
     * Message codes from the worker to EventHandler; MSG_PAUSE and MSG_RESUME reach it but trigger
     * no callback.
     */
    private static final int MSG_PREPARE = 0x0000;
    private static final int MSG_START = 0x0001;
    private static final int MSG_FINISH = 0x0002;
    private static final int MSG_PAUSE = 0x0003;
    private static final int MSG_RESUME = 0x0004;
    private static final int MSG_ERROR = 0x0005;
    /**
     * Negative error codes travel as arg1 of MSG_ERROR, though the handler reports every one the
     * same way through onRecordError.
     */
    private static final int ERROR_AUDIO_INIT = -0x1;
    private static final int ERROR_FILE = -0x2;
    private static final int ERROR_RECORD_START = -0x3;
    private static final int ERROR_READ = -0x4;
    private static final int ERROR_ENCODE = -0x5;
    private static final int ERROR_WRITE = -0x6;
    private static final int ERROR_CLOSE = -0x7;
    /**
     * 8000 Hz is tried first, and 44100 Hz only when the device rejects the lower rate.
     */
    private static final int SAMPLE_RATE_LOW = 8000;
    private static final int SAMPLE_RATE_HIGH = 44100;

    private static MP3Recorder instance;

    private boolean recording = false;
    private boolean paused = false;
    /**
     * Set by discardRecording and read by the handler when MSG_FINISH arrives, to delete the file
     * instead of delivering it.
     */
    private boolean discard = false;
    /**
     * Incremented on each start so a worker that outlives its session does not clear recording for
     * a newer one.
     */
    private int sessionId;

    /**
     * Largest amplitude seen so far; it is never reset, so it carries across recordings and scales
     * later volume levels.
     */
    private int maxAmplitude;
    /**
     * Set once audio capture begins and read both by the progress timer and by the too-short check
     * at finish.
     */
    private long startTime;

    private RecordCallback callback;
    private Handler handler = new EventHandler(Looper.getMainLooper());
    private Timer timer;
    /**
     * Held by the worker for its whole run, so a new start waits until the previous worker has
     * closed the encoder and file.
     */
    private ReentrantLock lock = new ReentrantLock();

    static {
        // init, encode, flush and close below are native and need this library loaded before they
        // are called.
        System.loadLibrary("mp3lame");
    }

    private MP3Recorder() {
    }

    /**
     * Creates the recorder on first call, checking again inside the class lock so two racing
     * callers get the same object.
     */
    public static MP3Recorder getInstance() {
        if (instance == null) {
            synchronized (MP3Recorder.class) {
                if (instance == null) {
                    instance = new MP3Recorder();
                }
            }
        }
        return instance;
    }

    private void resume() {
        paused = false;
    }

    private void pause() {
        paused = true;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * Only drops the flag; the worker leaves its loop on the next check, flushes and posts
     * MSG_FINISH, so the file arrives later through the callback.
     */
    public void stopRecording() {
        recording = false;
    }

    public void startRecording() {
        // A second start while the flag is set is ignored rather than spawning another worker.
        if (recording) {
            return;
        }
        recording = true;
        paused = false;
        discard = false;
        // Captured so the worker's finally block can tell whether sessionId has moved on.
        final int session = ++sessionId;

        new Thread() {
            @Override
            public void run() {
                lock.lock();
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                // Sent before setup, so onRecordReady fires even when setup then fails.
                handler.sendEmptyMessage(MSG_PREPARE);

                int sampleRate = SAMPLE_RATE_LOW;
                int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize returns a negative error code for an unsupported rate, which is
                // what picks the fallback.
                if (bufferSize < 0) {
                    sampleRate = SAMPLE_RATE_HIGH;
                    bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                }
                // These early returns come before initEncoder: they unlock but send no MSG_FINISH
                // and skip the native close.
                if (bufferSize < 0) {
                    notifyError(ERROR_AUDIO_INIT);
                    lock.unlock();
                    return;
                }

                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);

                int channelNum = 1;
                int bitRate = 16;
                // Room for five seconds of samples by this formula: at 8000 Hz, 8000 * 2 * 1 * 5 =
                // 80000 shorts.
                short[] buffer = new short[sampleRate * (bitRate / 8) * channelNum * 5];
                // Output room sized from the input: 7200 + 80000 * 2 * 1.25 = 207200 bytes in the
                // 8000 Hz case.
                byte[] mp3buffer = new byte[(int) (7200 + buffer.length * 2 * 1.25)];

                String filePath = AudioPathUtils.getRecordPath();
                if (filePath == null) {
                    notifyError(ERROR_FILE);
                    audioRecord.release();
                    lock.unlock();
                    return;
                }

                FileOutputStream output;
                try {
                    output = new FileOutputStream(new File(filePath));
                } catch (FileNotFoundException e) {
                    notifyError(ERROR_FILE);
                    audioRecord.release();
                    lock.unlock();
                    return;
                }

                // The input rate is reused as output rate, so a 44100 Hz fallback also encodes at
                // 44100.
                initEncoder(sampleRate, channelNum, sampleRate, bitRate);

                try {
                    try {
                        audioRecord.startRecording();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        notifyError(ERROR_RECORD_START);
                        try {
                            output.close();
                        } catch (IOException ignored) {
                        }
                        new File(filePath).delete();
                        audioRecord.release();
                        // Returning here runs only the outer finally block and skips the MSG_FINISH
                        // below, so only the error is reported.
                        return;
                    }

                    try {
                        handler.sendEmptyMessage(MSG_START);
                        // startTime is set only after capture starts, so the timer and the 500 ms
                        // check both measure from here.
                        startTime = System.currentTimeMillis();
                        timer = new Timer();
                        // Ticks every second starting at once, posting whole elapsed seconds;
                        // EventHandler cancels it on finish or error.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    final int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
                                    notifyTime(time);
                                }
                            }
                        }, 0, 1000);

                        boolean pauseFlag = false;
                        // While paused the loop spins without reading, so no audio is captured,
                        // and pauseFlag makes MSG_PAUSE and MSG_RESUME go out once per transition.
                        while (recording) {
                            if (paused) {
                                if (!pauseFlag) {
                                    pauseFlag = true;
                                    handler.sendEmptyMessage(MSG_PAUSE);
                                }
                                continue;
                            } else if (pauseFlag) {
                                pauseFlag = false;
                                handler.sendEmptyMessage(MSG_RESUME);
                            }

                            int count = audioRecord.read(buffer, 0, bufferSize);
                            long sum = 0;
                            for (int i = 0; i < count; i++) {
                                sum += buffer[i] * buffer[i];
                            }
                            // Mean square divided by 10000 and halved; e.g. 1000 samples of 1000
                            // each give 1e9 / 1000 / 10000 = 100, then 50.
                            int amplitude = Math.abs((int) ((float) sum / count) / 10000) >> 1;
                            // Maps 0..maxAmplitude to 0..15 against the largest value seen before
                            // this chunk; e.g. 50 against 100 gives 7, and the first non-zero
                            // chunk gives 15 since maxAmplitude starts at 0.
                            int volume;
                            if (amplitude <= 0) {
                                volume = 0;
                            } else if (amplitude >= maxAmplitude) {
                                volume = 15;
                            } else {
                                volume = (int) ((float) amplitude / maxAmplitude * 15);
                            }
                            if (callback != null) {
                                notifyVolume(volume);
                            }
                            if (amplitude > maxAmplitude) {
                                maxAmplitude = amplitude;
                            }
                            // A negative count ends the loop with an error, yet flushing, closing
                            // and MSG_FINISH still follow, so the callback sees onRecordError and
                            // then a finish result.
                            if (count < 0) {
                                notifyError(ERROR_READ);
                                break;
                            } else if (count == 0) {
                                continue;
                            }

                            // Mono input, so the same array goes in as both channels; a positive
                            // result is the number of MP3 bytes to write, and 0 means nothing is
                            // ready yet.
                            int result = encode(buffer, buffer, count, mp3buffer);
                            if (result < 0) {
                                notifyError(ERROR_ENCODE);
                                break;
                            } else if (result == 0) {
                                continue;
                            }

                            try {
                                output.write(mp3buffer, 0, result);
                            } catch (IOException e) {
                                e.printStackTrace();
                                notifyError(ERROR_WRITE);
                                break;
                            }
                        }
                        // Flush drains frames the encoder still holds, and must come before close
                        // so the tail of the audio reaches the file.
                        int flushResult = flush(mp3buffer);
                        if (flushResult < 0) {
                            notifyError(ERROR_ENCODE);
                        }
                        if (flushResult > 0) {
                            try {
                                output.write(mp3buffer, 0, flushResult);
                            } catch (IOException e) {
                                e.printStackTrace();
                                notifyError(ERROR_WRITE);
                            }
                        }
                        try {
                            output.close();
                        } catch (IOException e) {
                            notifyError(ERROR_CLOSE);
                            e.printStackTrace();
                        }
                    } finally {
                        // Runs even if the loop throws, releasing the microphone before the
                        // encoder is closed.
                        audioRecord.stop();
                        audioRecord.release();
                    }
                } finally {
                    // close ends the native encoder; the flag is then cleared only if no newer
                    // start has begun, and the lock is released last so a waiting worker begins
                    // after cleanup.
                    close();
                    if (session == sessionId) {
                        recording = false;
                    }
                    lock.unlock();
                }

                // Reached only when the try blocks complete normally; the handler decides what
                // happens to the path.
                Message msg = handler.obtainMessage(MSG_FINISH);
                msg.obj = filePath;
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void notifyError(int code) {
        Message msg = handler.obtainMessage(MSG_ERROR, code, 0);
        handler.sendMessage(msg);
    }

    public boolean isPaused() {
        // A leftover paused value is hidden once recording has stopped.
        if (!recording) {
            return false;
        }
        return paused;
    }

    public boolean isRecording() {
        return recording;
    }

    private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so every RecordCallback method here is called on the main
            // thread.
            switch (msg.what) {
                case MSG_PREPARE:
                    if (callback != null) {
                        callback.onRecordReady();
                    }
                    break;
                case MSG_START:
                    if (callback != null) {
                        callback.onRecordStart();
                    }
                    break;
                case MSG_PAUSE:
                    break;
                case MSG_RESUME:
                    break;
                case MSG_FINISH:
                    String filePath = (String) msg.obj;
                    // A discarded take is deleted and reported as stopped whatever its length.
                    if (discard) {
                        if (callback != null) {
                            callback.onRecordStop();
                        }
                        deleteFile(filePath);
                    } else {
                        long time = System.currentTimeMillis() - startTime;
                        // Takes of 500 ms or less count as too short and their file is deleted;
                        // e.g. a 400 ms press gives onRecordTooShort.
                        if (time <= 500) {
                            if (callback != null) {
                                callback.onRecordTooShort();
                            }
                            deleteFile(filePath);
                        } else {
                            if (callback != null) {
                                callback.onRecordFinished(filePath);
                            }
                        }
                    }
                    // The timer is cancelled here rather than by the worker, so progress ticks can
                    // still be posted until this message is handled.
                    cancelTimer();
                    break;
                case MSG_ERROR:
                    if (callback != null) {
                        callback.onRecordError();
                    }
                    cancelTimer();
                    break;
                default:
                    break;
            }
        }
    }

    private void notifyVolume(final int volume) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAmplitudeChanged(volume);
            }
        });
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Null or empty paths and files that no longer exist are skipped.
     */
    private void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                // The file is removed from disk right away.
                file.delete();
            }
        }
    }

    private void notifyTime(final int time) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordProgress(time);
            }
        });
    }

    /**
     * Native encoder setup; it has to run before encode, and close comes after flush.
     */
    public static native void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality);

    public static void initEncoder(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        int quality = 7;
        init(inSampleRate, outChannel, outSampleRate, outBitrate, quality);
    }

    /**
     * The worker treats a negative return as an encode error and a positive one as the byte count
     * to write from mp3buf.
     */
    public static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();

    /**
     * Stops the loop and marks the take for deletion; the handler then calls onRecordStop instead
     * of onRecordFinished.
     */
    public void discardRecording() {
        this.recording = false;
        this.discard = true;
    }
}
