/*
 * Uploads small files from an activity's cache directory to the server started by MeSupport, then
 * downloads them and compares the bytes. uploadFileP1 is the avatar path; uploadFile and
 * checkAndUploadFile take the check-then-upload path. A second checked upload of the same bytes
 * must answer the first URL. Every callback is folded into an AtomicReference, which the tests
 * poll. Teardown also clears the qiniu.upload.url system property, so no upload address carries
 * into the next test.
 */
package com.quadavia.im.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quadavia.im.TestApp;
import com.quadavia.im.TestLogin;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.me.MeSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.ApiServer;

/** An avatar goes up as multipart, other files through "check, then upload". */
@RunWith(RobolectricTestRunner.class)
public class FileUploadHelperTest {
    private ApiServer server;
    private Activity host;

    @Before
    public void logIn() {
        server = MeSupport.startServer();
        TestLogin.logIn("13800020001");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("qiniu.upload.url");
    }

    /**
     * Polls until either callback has written a value, then returns it.
     */
    private static String await(AtomicReference<String> result) {
        TestApp.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Folds both outcomes into one reference: the uploaded path on success, or the literal
     * "failed" on failure.
     */
    private static FileUploadHelper.UploadCallback into(AtomicReference<String> result) {
        return new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String path) {
                result.set(path);
            }

            @Override
            public void onFailure() {
                result.set("failed");
            }
        };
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

    /**
     * Writes the text as UTF-8 into the host's cache directory and replaces any earlier file of
     * that name.
     */
    private File file(String name, String text) throws Exception {
        File file = new File(host.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void anAvatarUploadsAsMultipartAndIsServedBack() throws Exception {
        File avatar = file("avatar.jpg", "avatar bytes of 20001");
        AtomicReference<String> url = new AtomicReference<>();
        FileUploadHelper.uploadFileP1(host, new AppContext(host, null), avatar, into(url));
        // The URL itself is the assertion message, and it must point at the local server.
        assertTrue(await(url), url.get().startsWith(server.getBaseUrl()));
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), fetch(url.get()));

        AtomicReference<String> missing = new AtomicReference<>();
        // The result is read at once without awaiting, so uploading a file that does not exist
        // must report failure before uploadFileP1 returns.
        FileUploadHelper.uploadFileP1(host, new AppContext(host, null), new File(host.getCacheDir(), "none.jpg"), into(missing));
        assertEquals("failed", missing.get());
    }

    @Test
    public void aCheckedFileUploadsOnceAndIsThenKnownByItsContent() throws Exception {
        File photo = file("photo.jpg", "a photo for the album");
        // The token comes from the session that TestLogin.logIn set up.
        String token = AppContext.getToken().accessToken;
        AtomicReference<String> first = new AtomicReference<>();
        FileUploadHelper.uploadFile(host, token, photo, into(first));
        assertTrue(await(first), first.get().startsWith(server.getBaseUrl()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(first.get()));

        AtomicReference<String> again = new AtomicReference<>();
        // The file name differs but the bytes are identical, and the result must be the first URL,
        // so the server knows the file by its content.
        FileUploadHelper.checkAndUploadFile(host, token, file("copy.jpg", "a photo for the album"), into(again), false);
        assertEquals(first.get(), await(again));
    }

    /** A check the server refuses (an expired token) ends the upload as failed, its dialog gone. */
    @Test
    public void aRefusedCheckFailsTheUpload() throws Exception {
        File photo = file("photo.jpg", "a photo for the album");
        AtomicReference<String> result = new AtomicReference<>();
        // The server refuses the check because the token is "expired".
        FileUploadHelper.uploadFile(host, "expired", photo, into(result));
        assertEquals("failed", await(result));
        assertFalse(DialogHelper.isProgressShowing());

        ChatMessage message = new ChatMessage();
        message.setFilePath(photo.getPath());
        message.setPacketId("photo1");
        AtomicReference<ChatMessage> failed = new AtomicReference<>();
        // The same refused token sent through UploadEngine must hand the very same ChatMessage
        // object to onFailure; the await below compares by identity.
        UploadEngine.upload("expired", "20001", "20002", message, new UploadEngine.UploadListener() {
            @Override
            public void onSuccess(String toUserId, ChatMessage sent) {
            }

            @Override
            public void onFailure(String toUserId, ChatMessage sent) {
                failed.set(sent);
            }
        });
        TestApp.await(() -> failed.get() == message);
    }
}
