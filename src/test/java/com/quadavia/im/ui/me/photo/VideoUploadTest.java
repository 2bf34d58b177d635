/*
 * Tests picking a local video, the length and size checks, cropping, and upload with a cover and
 * description. It also covers playing a video and downloading a shared one, all from the "my
 * videos" screen of 13800020001, which starts with one video. localVideo writes a file of a chosen
 * size and inserts a row for it into the media store provider registered before each test. The
 * picker therefore lists that file with the chosen duration. pick goes through the add dialog into
 * the picker, ticks one entry and confirms; each outcome is read from the next started activity,
 * the latest toast or the server.
 */
package com.quadavia.im.ui.me.photo;

import static com.quadavia.im.ui.date.DateTest.click;
import static com.quadavia.im.ui.date.DateTest.shownDialog;
import static com.quadavia.im.ui.me.MeSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galtalin.lky.galtalin.record.VideoCropActivity;
import com.galtalin.lky.galtalin.record.VideoPlayActivity;
import com.quadavia.im.MediaStoreStandIn;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.helper.FileUploadHelper;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.video.ChatVideoPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.ApiServer;

/** Pick a local video, upload it, play / download a video; from 李明's "my videos" (1 seeded). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoUploadTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = MeSupport.startServer();
        // MediaStoreStandIn is registered under the media store authority, so localVideo's inserts
        // and the picker's queries reach the same provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopServer() {
        System.clearProperty("qiniu.upload.url");
        server.stop();
    }

    /** A video file on the phone, listed in the media store with the given length. */
    public static File localVideo(String name, long bytes, int durationMs) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // The name goes first so files differ in content; setLength then pads with zero bytes
            // to the requested size, e.g. 300 * 1024 = 307200 bytes for hike.mp4.
            out.write(("video " + name).getBytes("UTF-8"));
            out.setLength(bytes);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.TITLE, name);
        row.putNull(MediaStore.Video.Media.ALBUM);
        row.putNull(MediaStore.Video.Media.ARTIST);
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        // DURATION and SIZE give the length and byte count to which the picker's toasts below
        // respond, while DATA is the path it hands on to the preview or crop screen.
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        row.put(MediaStore.Video.Media.SIZE, bytes);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    private MyVideoActivity myVideos() {
        MainActivity main = Accounts.login(server, "13800020001");
        main.selectTab(R.id.rb_tab_me);
        click(main.findViewById(R.id.ll_video));
        MyVideoActivity videos = TestApp.next(main, MyVideoActivity.class);
        // Waits for the one seeded video before the screen is returned.
        grid(videos, R.id.recyclerView, 1);
        return videos;
    }

    public static RecyclerView grid(Activity screen, int id, int items) {
        RecyclerView grid = screen.findViewById(id);
        // Waiting on the holder at items - 1 ensures the last row is laid out too, so callers may
        // click any position; every caller passes at least 1.
        TestApp.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == items
                && grid.findViewHolderForAdapterPosition(items - 1) != null);
        return grid;
    }

    /** "+" then "本地上传": the picker lists the media store's videos; the one at the position is ticked and confirmed. */
    private static VideoSelectActivity pick(MyVideoActivity videos, int count, int position) {
        click(videos.findViewById(R.id.iv_menu_right));
        // Item 1 of the add dialog is the local-upload choice that opens VideoSelectActivity.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        VideoSelectActivity picker = TestApp.next(videos, VideoSelectActivity.class);
        RecyclerView grid = grid(picker, R.id.rv_selector_video, count);
        // Ticks the entry through its selector overlay, then the title-bar button confirms; the
        // picker is returned so callers can see what it started and whether it finished.
        click(grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.view_selector));
        click(picker.findViewById(R.id.tv_menu_right));
        return picker;
    }

    @Test
    public void aPickedLocalVideoIsPreviewedThenUploadedWithItsCoverAndDescription() throws Exception {
        File clip = localVideo("hike.mp4", 300 * 1024, 10_000);
        // the phone's decoder gives the first frame (Robolectric's retriever answers a plain getFrameAtTime() at time 1)
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        MyVideoActivity videos = myVideos();

        // 10 s and 300 KB pass the checks, so confirming goes straight to the preview, playing the
        // file's own path.
        VideoPlayActivity preview = TestApp.next(pick(videos, 1, 0), VideoPlayActivity.class);
        assertEquals("视频预览", text(preview, R.id.tv_title_center));
        ShadowVideoView player = shadowOf((VideoView) preview.findViewById(R.id.video_view));
        assertEquals(clip.getPath(), player.getVideoPath());
        click(preview.findViewById(R.id.tv_menu_right));

        VideoEditActivity edit = TestApp.next(videos, VideoEditActivity.class);
        assertEquals("上传视频", text(edit, R.id.tv_title_center));
        // The edit screen shows a cover taken from the frame registered for this file above.
        assertNotNull(((ImageView) edit.findViewById(R.id.iv_photo)).getDrawable());
        ((EditText) edit.findViewById(R.id.edt_remark)).setText("山顶的风");
        click(edit.findViewById(R.id.btn_upload));
        TestApp.await(() -> "上传成功".equals(shownDialog()));

        JSONArray stored = Accounts.call(server, null, "videoListUrl");
        assertEquals(2, stored.size());
        // The new record is found by its description, so the order of the two records does not
        // matter; its url must serve exactly the file's bytes and its poster url a non-empty body.
        JSONObject added = stored.getJSONObject(0).getString("remark").equals("山顶的风") ? stored.getJSONObject(0) : stored.getJSONObject(1);
        assertEquals("山顶的风", added.getString("remark"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), fetch(added.getString("url")));
        assertTrue(added.getString("poster"), fetch(added.getString("poster")).length > 0);
        grid(videos, R.id.recyclerView, 2);
    }

    @Test
    public void aLongOrLargeLocalVideoGoesToTheCropScreenAndNothingPickedIsRefused() throws Exception {
        // 20 s at 1 MB is too long, and 12 s at 7 MB is too large; the picker lists them at
        // positions 0 and 1 in the order they were inserted.
        File longClip = localVideo("long.mp4", 1024 * 1024, 20_000);
        File bigClip = localVideo("big.mp4", 7 * 1024 * 1024, 12_000);
        MyVideoActivity videos = myVideos();

        click(videos.findViewById(R.id.iv_menu_right));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        VideoSelectActivity picker = TestApp.next(videos, VideoSelectActivity.class);
        grid(picker, R.id.rv_selector_video, 2);
        click(picker.findViewById(R.id.tv_menu_right));
        // Confirming with nothing ticked only toasts and leaves the picker open.
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());

        picker = pick(videos, 2, 0);
        // The long clip is sent to VideoCropActivity with its path under "mCurrentVideoPath", and
        // the picker finishes.
        assertEquals("视频超过15秒，请裁剪", ShadowToast.getTextOfLatestToast());
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(longClip.getPath(), crop.getStringExtra("mCurrentVideoPath"));
        assertTrue(picker.isFinishing());

        // the crop screen cuts 15 s from the chosen start into the app folder and previews the piece
        ShadowMediaMetadataRetriever.addMetadata(longClip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        byte[] samples = "twenty seconds of frames".getBytes("UTF-8");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(longClip.getPath()), MediaFormat.createVideoFormat("video/avc", 320, 240), samples);
        VideoCropActivity cropper = Robolectric.buildActivity(VideoCropActivity.class, crop).setup().get();
        assertEquals("00:00 - 00:15", text(cropper, R.id.tv_crop_range));
        ((SeekBar) cropper.findViewById(R.id.sb_crop_start)).setProgress(50);
        // Progress 50 moves the window from 00:00 - 00:15 to 00:05 - 00:20: still 15 s wide and
        // ending at the clip's 20 s.
        assertEquals("00:05 - 00:20", text(cropper, R.id.tv_crop_range));
        click(cropper.findViewById(R.id.tv_menu_right));
        VideoPlayActivity cut = TestApp.next(cropper, VideoPlayActivity.class);
        assertEquals("裁剪预览", text(cut, R.id.tv_title_center));
        String piece = shadowOf((VideoView) cut.findViewById(R.id.video_view)).getVideoPath();
        // The cut piece is written to a file named with a crop_ prefix under a video folder, holds
        // exactly the registered sample bytes, and is previewed.
        assertTrue(piece, piece.contains("/video/crop_"));
        assertArrayEquals(samples, Files.readAllBytes(new File(piece).toPath()));

        picker = pick(videos, 2, 1);
        // The 7 MB clip passes the length check but is too large, so it is also sent to cropping.
        assertEquals("视频体积过大，请裁剪", ShadowToast.getTextOfLatestToast());
        crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(bigClip.getPath(), crop.getStringExtra("mCurrentVideoPath"));
    }

    @Test
    public void aClipUnderFiveSecondsIsRefusedAndOneJustOverSixMegabytesGoesToTheCropScreen() throws Exception {
        localVideo("short.mp4", 100 * 1024, 3_000);
        // 6 * 1024 * 1024 + 512 * 1024 = 6815744 bytes at 12 s, so only its size can send it to
        // cropping, while short.mp4's 3 s is under the 5 s minimum.
        File midClip = localVideo("mid.mp4", 6 * 1024 * 1024 + 512 * 1024, 12_000);
        MyVideoActivity videos = myVideos();

        VideoSelectActivity picker = pick(videos, 2, 0);
        assertEquals("视频长度小于5秒，请选择其他视频", ShadowToast.getTextOfLatestToast());
        // A refused clip starts nothing and leaves the picker open for another choice.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());

        picker = pick(videos, 2, 1);
        assertEquals("视频体积过大，请裁剪", ShadowToast.getTextOfLatestToast());
        assertEquals(midClip.getPath(), shadowOf(picker).getNextStartedActivity().getStringExtra("mCurrentVideoPath"));
    }

    @Test
    public void myVideoPlaysWithItsCoverAndASharedVideoDownloadsToPictures() throws Exception {
        MyVideoActivity videos = myVideos();
        click(grid(videos, R.id.recyclerView, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo));
        ChatVideoPreviewActivity play = TestApp.next(videos, ChatVideoPreviewActivity.class);
        VideoView view = play.findViewById(R.id.x_video);
        ShadowVideoView player = shadowOf(view);
        // The seeded video plays from the server's files path, and its cover stays visible until
        // the player reports ready.
        assertEquals(server.getBaseUrl() + "/files/seed_20001_v1.mp4", player.getVideoPath());
        assertEquals(View.VISIBLE, play.findViewById(R.id.iv_thumb).getVisibility());
        player.setDuration(12_000);
        // The shadow player gets a 12 s duration and its prepared listener is fired by hand, which
        // sets the total to 00:12 and then hides the cover.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals("00:12", text(play, R.id.total));
        TestApp.await(() -> play.findViewById(R.id.iv_thumb).getVisibility() == View.GONE);
        // The download button stays hidden for one's own video.
        assertEquals(View.GONE, play.findViewById(R.id.iv_download).getVisibility());

        // a chat video (the chat screen that opens it is not in the first commit) comes with its net address and the download button
        File clip = new File(play.getCacheDir(), "shared.mp4");
        Files.write(clip.toPath(), "a shared clip".getBytes("UTF-8"));
        AtomicReference<String> url = new AtomicReference<>();
        // Uploads a small file through FileUploadHelper to obtain a server url; a failure stores
        // "failed", so the wait below ends either way.
        FileUploadHelper.uploadFile(play, AppContext.getToken().accessToken, clip, new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String path) {
                url.set(path);
            }

            @Override
            public void onFailure() {
                url.set("failed");
            }
        });
        TestApp.await(() -> url.get() != null);
        ChatVideoPreviewActivity shared = Robolectric.buildActivity(ChatVideoPreviewActivity.class,
                new Intent(videos, ChatVideoPreviewActivity.class).putExtra("video_file_path", url.get())
                        .putExtra("netUrl", url.get()).putExtra(ChatVideoPreviewActivity.SHOW_DOWN_BTN_KEY, true)).setup().get();
        click(shared.findViewById(R.id.iv_download));
        // The button turns INVISIBLE once the download has been started.
        assertEquals(View.INVISIBLE, shared.findViewById(R.id.iv_download).getVisibility());
        // The saved file takes the url's last path segment as its name under Pictures/ChatApp, and
        // its bytes must equal the uploaded file's.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ChatApp/" + url.get().substring(url.get().lastIndexOf('/') + 1));
        TestApp.await(() -> "视频已保存至Pictures/ChatApp".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(saved.toPath()));
    }

    private static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8192-byte chunks until read returns -1 at the end of the response body.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
