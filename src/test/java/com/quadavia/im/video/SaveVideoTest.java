/*
 * Follows a chat video end to end. Another account uploads the file to the stub server and sends
 * its URL over XMPP, and the logged-in user opens the chat from the messages tab. Binding the row
 * downloads the file, and the thumbnail comes from frames registered with Robolectric's
 * MediaMetadataRetriever. The preview screen's download button then copies the file to
 * Pictures/ChatApp and broadcasts a media scan. A second save finds the copy and broadcasts
 * nothing. user and peer are created inside the test, so stop checks them for null in case the
 * test fails first.
 */
package com.quadavia.im.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.ui.message.ChatActivity;
import com.quadavia.im.util.Md5Util;
import com.quadavia.im.xmpp.CoreService;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stub.server.ApiServer;

/**
 * A video received in chat is downloaded and shows the thumbnail of the downloaded file;
 * opened from its row, it is saved to Pictures/ChatApp and announced to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveVideoTest {
    private ApiServer server;
    private SignIn user;
    private XMPPTCPConnection peer;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stop() {
        if (peer != null) {
            peer.disconnect();
        }
        if (user != null) {
            user.stop();
        }
        server.stop();
    }

    /** The other phone (20002) uploads its video with its own login and answers the URL. */
    private String upload(byte[] data) throws Exception {
        // Logs in as 13800020002 with the MD5 of the shared test password to get an access token.
        JSONObject login = Accounts.call(server, "", "loginUrl", "telephone", "13800020002",
                "password", Md5Util.md5(TestApp.PASSWORD));
        // Multipart form carrying the token and the bytes, named clip.mp4 with type video/mp4.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("access_token", login.getString("access_token"))
                .addFormDataPart("file", "clip.mp4", RequestBody.create(MediaType.parse("video/mp4"), data)).build();
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(server.getBaseUrl() + "/api/uploadUrlP").post(body).build()).execute()) {
            // The server answers with data as an array of uploads; the first entry's url is the
            // file's address.
            return JSON.parseObject(r.body().string()).getJSONArray("data").getJSONObject(0).getString("url");
        }
    }

    /** A tap on the video row, and the preview it opens. */
    private static ChatVideoPreviewActivity open(ChatActivity chat, View row) {
        // Taps the row and checks that the started screen is the video preview before building it.
        SignIn.tap(row);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatVideoPreviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatVideoPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void aReceivedChatVideoShowsItsThumbnailAndIsSavedToTheGalleryOnce() throws Exception {
        // Bytes run 0, 1, 2 and so on, wrapping after 255 through the cast, so a truncated or
        // reordered copy fails the byte comparisons.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        String url = upload(data);

        user = SignIn.as("13800020001").chat();
        peer = SignIn.peer("20002");
        JSONObject video = new JSONObject();
        video.put("type", ChatMessage.TYPE_VIDEO);
        video.put("content", url);
        // Sent to 20001 at the chat service's domain, with a JSON body giving the video type and
        // the uploaded URL.
        Message stanza = new Message("20001@" + CoreService.SERVICE_NAME, Message.Type.chat);
        stanza.setBody(video.toJSONString());
        peer.sendStanza(stanza);
        // Waits until the message is stored, so the tab and the chat have it to show.
        TestApp.await(() -> !ChatMessageManager.getInstance().queryMessages("20001", "20002", Long.MAX_VALUE, 10).isEmpty());

        // The user opens the chat from the messages tab: the video's row downloads the video and
        // shows its thumbnail.
        user.main.selectTab(R.id.rb_tab_message);
        // The tab's fragment is found by the tab id turned into a string.
        ListView recent = user.main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_message))
                .getView().findViewById(R.id.list_view);
        TestApp.await(() -> recent.getAdapter().getCount() == 1);
        recent.performItemClick(null, 0, 0);
        ChatActivity chat = TestApp.next(user.main, ChatActivity.class);
        ListView list = chat.findViewById(R.id.chat_list_view);
        TestApp.await(() -> list.getAdapter().getCount() == 1);
        ChatMessage received = (ChatMessage) list.getAdapter().getItem(0);
        // Binding the row starts the download; the file path is set once it completes.
        list.getAdapter().getView(0, null, list);
        TestApp.await(() -> received.getFilePath() != null);
        assertArrayEquals(data, Files.readAllBytes(new File(received.getFilePath()).toPath()));
        // The downloaded file is a 2 s video of 320x240: ThumbnailUtils asks the device's retriever
        // for its middle frame.
        String source = received.getFilePath();
        // Registered under the downloaded file's path, because that is the path ThumbnailUtils
        // opens.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.MAGENTA);
        // Frame times are in microseconds: half of 2000 ms is 1000 ms, or 1_000_000 µs.
        ShadowMediaMetadataRetriever.addFrame(source, 1_000_000L, frame);
        // The row is bound again now that the metadata exists, and this binding yields the
        // thumbnail.
        ImageView row = list.getAdapter().getView(0, null, list).findViewById(R.id.chat_warp_view);
        TestApp.await(() -> row.getDrawable() instanceof BitmapDrawable);
        // A magenta pixel shows the drawable is the registered frame.
        assertEquals(Color.MAGENTA, ((BitmapDrawable) row.getDrawable()).getBitmap().getPixel(10, 10));

        // The expected copy is named after the last path segment of the URL.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ChatApp/" + url.substring(url.lastIndexOf('/') + 1));
        ChatVideoPreviewActivity first = open(chat, row);
        View download = first.findViewById(R.id.iv_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // The button turns INVISIBLE once the save begins.
        assertEquals(View.INVISIBLE, download.getVisibility());
        TestApp.await(() -> "视频已保存至Pictures/ChatApp".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast must be the media scan of the saved file.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        // A second save of the same video finds it there and downloads nothing.
        open(chat, row).findViewById(R.id.iv_download).performClick();
        assertEquals("视频已保存在Pictures/ChatApp", ShadowToast.getTextOfLatestToast());
        // An unchanged broadcast count shows no second scan was sent.
        assertEquals(sent.size(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertFalse(first.isFinishing());
    }
}
