/*
 * Runs media messages end to end against the MeSupport server and the XMPP server. SignIn signs in
 * 20001, who sends a picture, a voice clip and a video from ChatActivity. Then 20002 signs in,
 * sees the rows, plays the voice clip and opens the video. A second test has 20002's XMPP
 * connection send a text while 20001's messages tab is in front. EventBus delivers each
 * EventUploadFileRate to onEvent, which records the last row's status text in progress. sent waits
 * on the chat adapter, then reads the stored copy of the message.
 */
package com.quadavia.im.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.quadavia.im.MediaStoreStandIn;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.audio2.VoiceRecordTest;
import com.quadavia.im.bean.event.EventUploadFileRate;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.ui.contacts.UserInfoMenuTest;
import com.quadavia.im.ui.date.DateTest;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.ui.me.photo.VideoSelectActivity;
import com.quadavia.im.ui.me.photo.VideoUploadTest;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.video.ChatVideoPreviewActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import stub.server.ApiServer;

/**
 * In the chat: 李明 (20001) sends 王芳 (20002) a picture from the gallery
 * picker, a voice message held to talk and a video from the local video picker. Each goes up
 * ("check, then upload") with its progress on his row, and out over prosody with its address;
 * then 王芳 logs in on the phone, and her chat shows the picture, plays the voice and opens the video.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadEngineTest {
    private ApiServer server;
    private SignIn user;
    /**
     * onEvent reads this list view, so it must be set before the first upload event arrives.
     */
    private ListView rows;
    /** The sending row's status text at each step of the upload. */
    private final List<String> progress = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        server = MeSupport.startServer();
        // Registers MediaStoreStandIn under MediaStore.AUTHORITY so that the app's MediaStore
        // queries reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        SignIn.peer("20002").disconnect();
        // Registering subscribes onEvent; teardown unregisters it so that later tests are not
        // called back.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        ShadowAudioRecord.clearSource();
        // user stays null if a test failed before signing in.
        if (user != null) {
            user.stop();
        }
        server.stop();
        System.clearProperty("qiniu.upload.url");
    }

    /** After the chat has taken the step: the last row as the chat now draws it. */
    @Subscribe(threadMode = ThreadMode.MainThread, priority = -1)
    public void onEvent(EventUploadFileRate event) {
        // A fresh view is built for the last position, so its text reflects the adapter's current
        // data rather than a recycled on-screen row.
        View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        progress.add(((TextView) row.findViewById(R.id.tv_read)).getText().toString());
    }

    /** Waits until the chat's last message is sent, and answers it as stored. */
    private ChatMessage sent(int count) {
        // Waits until the adapter has exactly count rows and the newest row's message state is 1.
        TestApp.await(() -> rows.getAdapter().getCount() == count
                && ((ChatMessage) rows.getAdapter().getItem(count - 1)).getMessageState() == 1);
        ChatMessage shown = (ChatMessage) rows.getAdapter().getItem(count - 1);
        // Looks the message up in storage by packet ID, so fields such as the uploaded URL in
        // content come from the saved row.
        return ChatMessageManager.getInstance().findMessage("20001", "20002", shown.getPacketId());
    }

    /**
     * Builds a new view for the position on every call, without recycling, so a captured view is
     * not redrawn afterwards.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aPictureAVoiceAndAVideoGoUpWithProgressAndArriveAsRowsThatShowAndPlay() throws Exception {
        user = SignIn.as("13800020001").chat();
        UserInfoActivity wang = UserInfoMenuTest.profile(user.main, "20002");
        // 20002's friend row must exist in local storage before the profile button is tapped.
        TestApp.await(() -> FriendDao.getInstance().getFriend("20001", "20002") != null);
        SignIn.tap(wang.findViewById(R.id.btn_add_friends));
        // The tap starts the chat through the application, and Robolectric only records that
        // intent, so the chat activity is built from it here.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = screen.get();
        rows = chat.findViewById(R.id.chat_list_view);

        // A picture from the gallery picker.
        SignIn.tap(chat.findViewById(R.id.btn_image));
        Intent picker = shadowOf(chat).getNextStartedActivity();
        File photo = new File(MeSupport.photo(chat, "view.jpg"));
        // Returns a picker result holding one path under select_result, which is how the chat
        // receives the chosen picture.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        ChatMessage picture = sent(1);
        assertEquals(ChatMessage.TYPE_IMAGE, picture.getType());
        // The stored content is the download URL, and the bytes it serves must equal the
        // picture's.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(picture.getContent()));

        // A voice message, held for a second.
        VoiceRecordTest.speak();
        View talk = chat.findViewById(R.id.btn_voice);
        VoiceRecordTest.press(talk);
        assertEquals("松开 发送", ((TextView) talk).getText().toString());
        TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.tv_record_time);
        // The dialog's timer must read one second before the finger is lifted.
        TestApp.await(() -> "1\"".equals(time.getText().toString()));
        VoiceRecordTest.touch(talk, MotionEvent.ACTION_UP, 300);
        ChatMessage voice = sent(2);
        assertEquals(ChatMessage.TYPE_VOICE, voice.getType());
        // The one second on the timer becomes a stored length of 1.
        assertEquals(1, voice.getTimeLen());
        byte[] clip = Files.readAllBytes(new File(voice.getFilePath()).toPath());
        assertArrayEquals(clip, fetch(voice.getContent()));

        // A video of 1.2 MB from the local video picker: it goes up in three steps.
        File video = VideoUploadTest.localVideo("walk.mp4", 1200 * 1024, 8_000);
        SignIn.tap(chat.findViewById(R.id.btn_video));
        Intent pick = shadowOf(chat).getNextStartedActivity();
        VideoSelectActivity videos = Robolectric.buildActivity(VideoSelectActivity.class, pick).setup().get();
        RecyclerView grid = VideoUploadTest.grid(videos, R.id.rv_selector_video, 1);
        DateTest.click(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_selector));
        DateTest.click(videos.findViewById(R.id.tv_menu_right));
        assertTrue(videos.isFinishing());
        // Hands the video picker's own result code and intent back to the chat, as the system
        // would on finish.
        shadowOf(chat).receiveResult(pick, shadowOf(videos).getResultCode(), shadowOf(videos).getResultIntent());
        ChatMessage movie = sent(3);
        assertEquals(ChatMessage.TYPE_VIDEO, movie.getType());
        assertArrayEquals(Files.readAllBytes(video.toPath()), fetch(movie.getContent()));
        assertEquals(100, movie.getUploadSchedule());
        // The picture and the voice clip each record one 100% event; the video then records 42%,
        // 85% and 100%.
        assertEquals(Arrays.asList("100%", "100%", "42%", "85%", "100%"), progress);
        // The sender's chat screen is torn down before the account changes.
        screen.pause().stop().destroy();

        // 王芳's phone: her chat with 李明 from the messages tab.
        user.stop();
        MeSupport.logoutForNext();
        user = SignIn.as("13800020002").chat();
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every media source reports a length of 1000 ms. The create listener collects each
        // player's shadow so that the test can find which file was played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // All three messages must reach 20002's storage before the messages tab is opened.
        TestApp.await(() -> ChatMessageManager.getInstance().queryMessages("20002", "20001", Long.MAX_VALUE, 10).size() == 3);
        user.main.selectTab(R.id.rb_tab_message);
        ListView recent = user.main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_message))
                .getView().findViewById(R.id.list_view);
        TestApp.await(() -> recent.getAdapter().getCount() == 1);
        // The recent row shows the video's label because the video is the last message.
        assertEquals("[视频]", ((TextView) row(recent, 0).findViewById(R.id.content_tv)).getText().toString());
        recent.performItemClick(null, 0, 0);
        ChatActivity hers = TestApp.next(user.main, ChatActivity.class);
        ListView list = hers.findViewById(R.id.chat_list_view);
        TestApp.await(() -> list.getAdapter().getCount() == 3);

        ImageView shown = row(list, 0).findViewById(R.id.chat_warp_view);
        TestApp.await(() -> shown.getDrawable() instanceof GlideBitmapDrawable);

        // The voice is downloaded when its row shows, and a tap plays the downloaded clip.
        View voiceRow = row(list, 1);
        // A row's file path stays null until its download finishes.
        TestApp.await(() -> ((ChatMessage) list.getAdapter().getItem(1)).getFilePath() != null);
        String heard = ((ChatMessage) list.getAdapter().getItem(1)).getFilePath();
        assertArrayEquals(clip, Files.readAllBytes(new File(heard).toPath()));
        // The voice row's second child shows the clip length in the row's own format.
        assertEquals("1''", ((TextView) ((ViewGroup) voiceRow.findViewById(R.id.chat_voice)).getChildAt(1)).getText().toString());
        SignIn.tap(voiceRow.findViewById(R.id.chat_warp_view));
        // A player counts only if its data source is the downloaded file, not the remote URL.
        TestApp.await(() -> players.stream().anyMatch(p -> DataSource.toDataSource(heard).equals(p.getDataSource())));

        // The video is downloaded too, and a tap plays the downloaded file.
        View videoRow = row(list, 2);
        TestApp.await(() -> ((ChatMessage) list.getAdapter().getItem(2)).getFilePath() != null);
        String watched = ((ChatMessage) list.getAdapter().getItem(2)).getFilePath();
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(watched).toPath()));
        // Clears earlier recorded starts so that the next intent read is the one the tap starts.
        while (shadowOf(hers).getNextStartedActivity() != null) {
            // drained: earlier starts
        }
        SignIn.tap(videoRow.findViewById(R.id.chat_warp_view));
        Intent play = shadowOf(hers).getNextStartedActivity();
        assertEquals(ChatVideoPreviewActivity.class.getName(), play.getComponent().getClassName());
        // The preview screen gets the local file path of the downloaded video.
        assertEquals(watched, play.getStringExtra("video_file_path"));
    }

    /** The messages tab in front hears a message from the other phone: its row, unread, and the tab's dot, until the chat opens. */
    @Test
    public void aMessageArrivingWhileTheMessagesTabIsInFrontShowsUnreadUntilItsChatOpens() throws Exception {
        user = SignIn.as("13800020001").chat();
        user.main.selectTab(R.id.rb_tab_message);
        ListView recent = user.main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_message))
                .getView().findViewById(R.id.list_view);
        RadioButton tab = user.main.findViewById(R.id.rb_tab_message);
        // Index 2 of the compound drawables is the right-hand drawable; null means the tab shows
        // no dot.
        assertNull(tab.getCompoundDrawables()[2]);
        XMPPTCPConnection wang = SignIn.peer("20002");
        // A chat message addressed to 20001 on localhost, sent over 20002's connection.
        Message text = new Message("20001@localhost", Message.Type.chat);
        text.setBody("周末去爬山吗");
        wang.sendStanza(text);
        TestApp.await(() -> recent.getAdapter().getCount() == 1);
        wang.disconnect();
        assertEquals("周末去爬山吗", ((TextView) row(recent, 0).findViewById(R.id.content_tv)).getText().toString());
        // The unread count for the row is 1 and visible.
        assertEquals("1", ((TextView) row(recent, 0).findViewById(R.id.num_tv)).getText().toString());
        assertEquals(View.VISIBLE, row(recent, 0).findViewById(R.id.num_tv).getVisibility());
        assertNotNull(tab.getCompoundDrawables()[2]);

        recent.performItemClick(null, 0, 0);
        TestApp.next(user.main, ChatActivity.class);
        // Opening the chat hides the row's unread count, and the tab's dot goes with it.
        TestApp.await(() -> row(recent, 0).findViewById(R.id.num_tv).getVisibility() == View.GONE);
        assertNull(tab.getCompoundDrawables()[2]);
    }

    /**
     * Reads the whole response in 4096-byte chunks and stops when read returns -1 at end of
     * stream.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
