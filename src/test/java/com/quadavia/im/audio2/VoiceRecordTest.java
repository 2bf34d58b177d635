/*
 * Opens the voice recorder from the detailed-profile screen, feeds it a synthetic microphone and
 * drives its button with raw touch events. EventBus delivers each VoiceRecordEvent to onEvent,
 * which keeps the latest one for the assertions. Media player shadows are collected as they are
 * created, so the last player's source can be compared with the kept file. The microphone source,
 * media info and listeners are set before the screens open; teardown unregisters from EventBus,
 * clears the source and the upload property, and stops the server.
 */
package com.quadavia.im.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.account.DetailInfoActivity;
import com.quadavia.im.ui.account.FillBasicInfoActivity;
import com.quadavia.im.ui.me.MeSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import stub.server.ApiServer;

/**
 * The voice intro of the detailed profile is recorded as MP3 on the recorder screen
 * (hold to talk, slide up to cancel, too short a press is discarded) and played back there. The
 * microphone is a 440 Hz tone fed in real time, 20 ms a read. The recorder's clock is the wall clock,
 * so the 60 s cap takes a real minute.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {
    private ApiServer server;
    /**
     * The latest VoiceRecordEvent delivered by EventBus; it is set once "use" is tapped.
     */
    private final AtomicReference<VoiceRecordEvent> kept = new AtomicReference<>();
    /**
     * Every ShadowMediaPlayer created during the test, in creation order; the last one is checked
     * against the recorded file.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private DetailInfoActivity detail;
    private VoiceRecordActivity2 recorder;
    private View button;

    /** The microphone hears a 440 Hz tone in real time (until ShadowAudioRecord.clearSource). */
    public static void speak() {
        AtomicInteger fed = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // At most 160 samples per read; at 8000 samples a second that is 20 ms of sound,
                // matching the 20 ms sleep, so audio arrives at real-time speed.
                int n = Math.min(size, 160);
                for (int i = 0; i < n; i++) {
                    // The sample counter carries over between reads, so the tone's phase runs on
                    // without breaks; the amplitude is 8000.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * fed.getAndIncrement() / 8000.0));
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupted read returns zero samples.
                    return 0;
                }
                return n;
            }
        });
    }

    @Before
    public void openRecorder() {
        server = MeSupport.startServer();
        speak();
        // Every media source reports an 800 ms duration, so playback ends by itself and the play
        // button returns to "试听".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        EventBus.getDefault().register(this);

        FillBasicInfoActivity fill = MeSupport.openBasicInfo("13800020001");
        fill.findViewById(R.id.tv_menu_right).performClick();
        detail = TestApp.next(fill, DetailInfoActivity.class);
        MeSupport.pause();
        detail.findViewById(R.id.iv_voice_introduce).performClick();
        recorder = TestApp.next(detail, VoiceRecordActivity2.class);
        assertEquals("语音介绍", MeSupport.text(recorder, R.id.tv_title_center));
        button = recorder.findViewById(R.id.btn_record);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        ShadowAudioRecord.clearSource();
        System.clearProperty("qiniu.upload.url");
        server.stop();
    }

    @Subscribe
    public void onEvent(VoiceRecordEvent event) {
        kept.set(event);
    }

    private void touch(int action, int y) {
        touch(button, action, y);
    }

    public static void touch(View button, int action, int y) {
        long now = SystemClock.uptimeMillis();
        // Touches land at x = 50. The press starts at y = 300, and 150 is higher on the screen,
        // which is how the tests slide up.
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    private void press() {
        press(button);
    }

    /** Presses the button, past its 500 ms guard (wall clock) since the screen or the last recording. */
    public static void press(View button) {
        long since = System.currentTimeMillis();
        // Waits 600 ms of wall-clock time, more than the button's 500 ms guard.
        TestApp.await(() -> System.currentTimeMillis() - since > 600);
        touch(button, MotionEvent.ACTION_DOWN, 300);
        // The press counts only once the MP3 recorder reports that it is recording.
        TestApp.await(() -> MP3Recorder.getInstance().isRecording());
    }

    @Test
    public void aHeldPressRecordsAnMp3ThatPlaysAndBecomesTheVoiceIntro() throws Exception {
        press();
        // Held until the recording dialog counts a second .
        TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.tv_record_time);
        // The dialog shows the elapsed seconds followed by a double quote, for example 1".
        TestApp.await(() -> "1\"".equals(time.getText().toString()));
        touch(MotionEvent.ACTION_UP, 300);
        TestApp.await(() -> recorder.findViewById(R.id.ly_record_result).getVisibility() == View.VISIBLE);
        String length = MeSupport.text(recorder, R.id.tv_record_length);
        assertEquals("时长 1 秒", length);

        recorder.findViewById(R.id.btn_play).performClick();
        // During playback the button reads "停止"; it returns to "试听" when the 800 ms clip ends.
        assertEquals("停止", MeSupport.text(recorder, R.id.btn_play));
        TestApp.await(() -> "试听".equals(MeSupport.text(recorder, R.id.btn_play)));

        MeSupport.pause();
        recorder.findViewById(R.id.btn_use).performClick();
        assertTrue(recorder.isFinishing());
        File mp3 = new File(kept.get().filePath);
        // The last player created was given the recorded file as its source.
        assertEquals(DataSource.toDataSource(mp3.getPath()), players.get(players.size() - 1).getDataSource());
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        assertTrue(bytes.length > 500);
        // The first byte 0xFF and the top three bits of the second byte form the MPEG audio frame
        // sync at the start of the file.
        assertEquals(0xFF, bytes[0] & 0xFF);
        assertEquals(0xE0, bytes[1] & 0xE0);
        // The detail screen's voice length label now mentions the one second that was recorded.
        TestApp.await(() -> MeSupport.text(detail, R.id.tv_voice_introduce_timeLen).contains("1"));
    }

    @Test
    public void aSlideUpCancelsAndTooShortAPressIsDiscarded() {
        press();
        touch(MotionEvent.ACTION_MOVE, 150);
        // Lifting the finger at the raised position ends recording without a result, and the
        // button goes back to its idle label.
        touch(MotionEvent.ACTION_UP, 150);
        TestApp.await(() -> !MP3Recorder.getInstance().isRecording() && "按住 录音".equals(MeSupport.text(recorder, R.id.btn_record)));

        press();
        // Releasing right after recording starts is under the minimum length, so a toast is shown
        // and no result panel appears.
        touch(MotionEvent.ACTION_UP, 300);
        TestApp.await(() -> "录音时间太短".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("按住 录音", MeSupport.text(recorder, R.id.btn_record));
        assertEquals(View.GONE, recorder.findViewById(R.id.ly_record_result).getVisibility());
    }

    @Test
    public void aPressHeldPastTheMinuteEndsByItselfAsSixtySeconds() throws Exception {
        press();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView time = dialog.findViewById(R.id.tv_record_time);
        // One await lasts at most about 30 s, so the minute is waited out in steps.
        TestApp.await(() -> Integer.parseInt(time.getText().toString().replace("\"", "")) >= 25);
        TestApp.await(() -> Integer.parseInt(time.getText().toString().replace("\"", "")) >= 50);
        // At the 60 s cap the recorder stops by itself, closes its dialog and shows the result.
        TestApp.await(() -> recorder.findViewById(R.id.ly_record_result).getVisibility() == View.VISIBLE);
        assertFalse(MP3Recorder.getInstance().isRecording());
        assertFalse(dialog.isShowing());
        assertEquals("时长 60 秒", MeSupport.text(recorder, R.id.tv_record_length));

        // Lifting the finger after the automatic stop leaves the 60-second result as it is.
        touch(MotionEvent.ACTION_UP, 300);
        MeSupport.pause();
        recorder.findViewById(R.id.btn_use).performClick();
        // The event's duration is in milliseconds: 60 s is 60_000.
        assertEquals(60_000L, kept.get().duration);
        // 16 kbit/s: a minute of sound is some 120 kB.
        assertTrue(new File(kept.get().filePath).length() > 100_000);
    }
}
