package com.quadavia.im.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadavia.im.MyApplication;
import com.quadavia.im.TestApp;
import com.quadavia.im.TestLogin;
import com.quadavia.im.bean.UploadingFile;
import com.quadavia.im.bean.event.EventUploadFileRate;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.DatabaseHelper;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.util.UploadCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import stub.server.ApiServer;

/**
 * J99: a chat attachment of 20001 to 20002 goes up through "check, then upload", with progress.
 * The check's md5 goes under the blank field name of the first commit; the stand-in server reads
 * it there, so the path runs on to the Qiniu upload and back.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadEngineTest {
    private ApiServer server;
    private final List<Integer> rates = new CopyOnWriteArrayList<>();
    private String uid;
    private String token;

    @Before
    public void logIn() {
        server = MeSupport.startServer();
        TestLogin.logIn("13800020001");
        uid = AppContext.getLoginUser(MyApplication.getInstance()).getUserId();
        token = AppContext.getToken().accessToken;
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        server.stop();
        System.clearProperty("qiniu.upload.url");
    }

    @Subscribe
    public void onEvent(EventUploadFileRate event) {
        rates.add(event.getRate());
    }

    /** A voice message as the chat stores it before sending: its file still local. */
    private ChatMessage voiceMessage(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), "an mp3 voice clip".getBytes("UTF-8"));
        ChatMessage message = new ChatMessage();
        message.setType(ChatMessage.TYPE_VOICE);
        message.setPacketId(UUID.randomUUID().toString());
        message.setFromUserId(uid);
        message.setToUserId("20002");
        message.setFilePath(file.getPath());
        message.setContent("");
        message.setTimeSend(System.currentTimeMillis() / 1000);
        assertTrue(ChatMessageManager.getInstance().sendMessage(uid, "20002", message));
        return message;
    }

    private String upload(ChatMessage message) {
        AtomicReference<String> result = new AtomicReference<>();
        UploadEngine.upload(token, uid, "20002", message, new UploadEngine.UploadListener() {
            @Override
            public void onSuccess(String toUserId, ChatMessage m) {
                result.set(m.getContent());
            }

            @Override
            public void onFailure(String toUserId, ChatMessage m) {
                result.set("failed");
            }
        });
        TestApp.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void anAttachmentUploadsWithProgressAndKnownContentIsNotSentAgain() throws Exception {
        ChatMessage first = voiceMessage("voice1.mp3");
        String url = upload(first);
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/files/"));
        assertArrayEquals(Files.readAllBytes(new File(first.getFilePath()).toPath()), fetch(url));
        assertEquals("[100]", rates.toString());
        ChatMessage stored = ChatMessageManager.getInstance().findMessage(uid, "20002", first.getPacketId());
        assertTrue(stored.isUpload());
        assertEquals(url, stored.getContent());
        assertEquals(100, stored.getUploadSchedule());
        assertEquals(first.getFilePath(), UploadCache.getCache(RuntimeEnvironment.getApplication(), url));
        assertEquals(0, DatabaseHelper.getInstance(MyApplication.getInstance()).getDao(UploadingFile.class).countOf());

        // The same content again: the check answers the known address and nothing is uploaded.
        rates.clear();
        ChatMessage again = voiceMessage("voice2.mp3");
        assertEquals(url, upload(again));
        assertTrue(rates.isEmpty());
        assertTrue(ChatMessageManager.getInstance().findMessage(uid, "20002", again.getPacketId()).isUpload());
        assertEquals(again.getFilePath(), UploadCache.getCache(RuntimeEnvironment.getApplication(), url));
    }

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
