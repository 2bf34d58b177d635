package com.quadavia.im.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.me.MeSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

/** J105: a chat video opened in the preview is saved to Pictures/ChatApp and announced to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class SaveVideoTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A video sent in chat: uploaded by its sender, answered with its URL. */
    private String sentVideo(byte[] data) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("access_token", AppContext.getSession().accessToken)
                .addFormDataPart("file", "clip.mp4", RequestBody.create(MediaType.parse("video/mp4"), data)).build();
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(server.getBaseUrl() + "/api/uploadUrlP").post(body).build()).execute()) {
            return JSON.parseObject(r.body().string()).getJSONArray("data").getJSONObject(0).getString("url");
        }
    }

    /** The preview as a chat video message opens it, with the download button allowed. */
    private static ChatVideoPreviewActivity preview(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatVideoPreviewActivity.class)
                .putExtra("video_file_path", url).putExtra("netUrl", url)
                .putExtra(ChatVideoPreviewActivity.SHOW_DOWN_BTN_KEY, true);
        return Robolectric.buildActivity(ChatVideoPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void aChatVideoIsSavedToTheGalleryOnce() throws Exception {
        MeSupport.login("13800020001");
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        String url = sentVideo(data);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ChatApp/" + url.substring(url.lastIndexOf('/') + 1));

        ChatVideoPreviewActivity first = preview(url);
        View download = first.findViewById(R.id.iv_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        assertEquals(View.INVISIBLE, download.getVisibility());
        TestApp.await(() -> "视频已保存至Pictures/ChatApp".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        // A second save of the same video finds it there and downloads nothing.
        preview(url).findViewById(R.id.iv_download).performClick();
        assertEquals("视频已保存在Pictures/ChatApp", ShadowToast.getTextOfLatestToast());
        assertEquals(sent.size(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertFalse(first.isFinishing());
    }
}
