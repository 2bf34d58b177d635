package com.galtalin.lky.galtalin.record;

import static com.quadavia.im.ui.date.DateTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galtalin.lky.galtalin.R;
import com.galtalin.lky.galtalin.record.bean.TidalPatRecordDraftBean;
import com.galtalin.lky.galtalin.record.render.scene.SceneRenderer;
import com.quadavia.im.MediaStoreStandIn;
import com.quadavia.im.MyApplication;
import com.quadavia.im.TestApp;
import com.quadavia.im.bean.me.MyPhotoBean;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.me.photo.MyVideoActivity;
import com.quadavia.im.ui.me.photo.VideoEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import stub.server.ApiServer;

/**
 * The recorder, opened as 李明 opens it: Me tab, "my videos", "+", "拍摄上传". The camera app is a
 * device: the test answers its intent with a clip file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordVideoTest {

    private ApiServer server;
    /**
     * Set by openRecorder; the second test reads the edit screen's start intent from this screen.
     */
    private MyVideoActivity videos;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private RecordVideoActivity openRecorder() {
        MainActivity main = Accounts.login(server, "13800020001");
        main.selectTab(R.id.rb_tab_me);
        click(main.findViewById(R.id.ll_video));
        videos = TestApp.next(main, MyVideoActivity.class);
        // Waits until the video list has its adapter, so the screen has finished setting up before
        // its menu is tapped.
        TestApp.await(() -> ((RecyclerView) videos.findViewById(R.id.recyclerView)).getAdapter() != null);
        click(videos.findViewById(R.id.iv_menu_right));
        // Item 0 of the menu dialog is the entry that starts the recorder.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        return TestApp.next(videos, RecordVideoActivity.class);
    }

    /**
     * Robolectric gives the view no EGL surface, so its GL thread never calls the renderer and
     * the picture itself cannot be seen here; the GL10 calls SceneRenderer makes for a frame are
     * recorded instead: the full viewport, the textured quad, then the first "wobble" viewport.
     * Without a filter nothing more is drawn; with the animated overlay chosen its texture is
     * drawn blended over the scene, until "no filter" is chosen again.
     */
    @Test
    public void theRecorderPreviewIsRenderedBySceneRendererWithTheChosenFilter() {
        RecordVideoActivity recorder = openRecorder();
        GLSurfaceView preview = recorder.findViewById(R.id.gl_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // GLSurfaceView keeps its renderer in the private field mRenderer, so it is read by
        // reflection.
        Object renderer = ReflectionHelpers.getField(preview, "mRenderer");
        assertTrue(renderer instanceof SceneRenderer);

        List<String> calls = new ArrayList<>();
        // The proxy records only viewport, draw and blend-switch calls as "name[args]" and returns
        // null for every call, so the renderer runs with no real GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, method, args) -> {
            if (method.getName().matches("glViewport|glDrawArrays|glEnable|glDisable")) {
                calls.add(method.getName() + Arrays.toString(args));
            }
            return null;
        });
        ((SceneRenderer) renderer).onSurfaceChanged(gl, 1080, 1920);
        ((SceneRenderer) renderer).onDrawFrame(gl);
        // The third viewport is larger than the surface by the same margin on each side: 1080 + 2
        // × 396 = 1872 and 1920 + 2 × 396 = 2712.
        assertEquals(Arrays.asList("glViewport[0, 0, 1080, 1920]", "glDrawArrays[" + GL10.GL_TRIANGLE_STRIP + ", 0, 4]",
                "glViewport[-396, -396, 1872, 2712]"), calls);

        TextView filter = recorder.findViewById(R.id.tv_filter);
        // Each tap on the filter label moves to the next choice: first to the animated overlay,
        // and on the next tap back to "no filter".
        click(filter);
        assertEquals("动画滤镜", filter.getText().toString());
        calls.clear();
        ((SceneRenderer) renderer).onDrawFrame(gl);
        // The overlay's quad is drawn between GL_BLEND on and off, after the scene quad. The
        // margin of the moving viewport is now 392, four less than the first frame's 396.
        assertEquals(Arrays.asList("glDrawArrays[" + GL10.GL_TRIANGLE_STRIP + ", 0, 4]", "glEnable[" + GL10.GL_BLEND + "]",
                "glDrawArrays[" + GL10.GL_TRIANGLE_STRIP + ", 0, 4]", "glDisable[" + GL10.GL_BLEND + "]",
                "glViewport[-392, -392, 1864, 2704]"), calls);

        click(filter);
        assertEquals("无滤镜", filter.getText().toString());
        calls.clear();
        ((SceneRenderer) renderer).onDrawFrame(gl);
        // Only the scene quad and the viewport remain once the overlay is off.
        assertEquals(2, calls.size());
    }

    /**
     * A song picked from the music sheet, then the recorded clip through the preview to "my videos"
     * (its cover is saved on the way). The music choice travels in the draft and plays with the clip
     * until "下一步".
     */
    @Test
    public void aPickedSongAndARecordedClipReachMyVideosWithACoverSaved() throws Exception {
        // the device's media store with one song over 800 KB (media store id 7)
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // The row carries an explicit _ID of 7, which MediaStoreStandIn keeps as given; the draft
        // later has to report that id.
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media._ID, 7);
        song.put(MediaStore.Audio.Media.DISPLAY_NAME, "周杰伦 - 晴天.mp3");
        song.put(MediaStore.Audio.Media.ARTIST, "<unknown>");
        song.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/晴天.mp3");
        song.put(MediaStore.Audio.Media.DURATION, 269_000);
        song.put(MediaStore.Audio.Media.SIZE, 4_200_000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        // Registers the song's path with ShadowMediaPlayer, so a player given this path can
        // prepare it with a 269 s duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/晴天.mp3"), new ShadowMediaPlayer.MediaInfo(269_000, 0));
        RecordVideoActivity recorder = openRecorder();
        // The title bar's right label opens the music sheet and afterwards shows the picked song's
        // name.
        click(recorder.findViewById(R.id.tv_menu_right));
        ListView songs = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(1, songs.getAdapter().getCount());
        // Row views handle their own clicks, so a view taken from the adapter and clicked stands
        // in for a tap on the list.
        songs.getAdapter().getView(0, null, songs).performClick();
        assertEquals("晴天", ((TextView) recorder.findViewById(R.id.tv_menu_right)).getText().toString());

        // Registers a camera activity with a filter for ACTION_VIDEO_CAPTURE, so the recorder's
        // capture intent resolves to an app.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.VideoCamera");
        shadowOf(recorder.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter records = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        records.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(recorder.getPackageManager()).addIntentFilterForActivity(camera, records);
        click(recorder.findViewById(R.id.btn_record));
        Intent capture = shadowOf(recorder).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The recorder asks the camera to stop after 15 seconds.
        assertEquals(15, capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        File clip = new File(recorder.getCacheDir(), "VID_0001.mp4");
        Files.write(clip.toPath(), "a recorded clip".getBytes());
        // The camera's answer is delivered as an OK result whose data is the clip file's Uri.
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        VideoPlayActivity play = TestApp.next(recorder, VideoPlayActivity.class);
        TidalPatRecordDraftBean draft = (TidalPatRecordDraftBean) play.getIntent().getSerializableExtra("mTidalPatRecordDraftBean");
        assertEquals(7, draft.getMusicId());
        // The draft holds the volume as 50; the music player later gets 0.5, so 50 on this scale
        // becomes half volume.
        assertEquals(50f, draft.getMusicVolume(), 0f);
        assertEquals("/sdcard/Music/晴天.mp3", draft.getMusicPath());
        // The draft's video file holds exactly the bytes the camera wrote.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(draft.getVideoPath()).toPath()));

        // the clip's first frame (Robolectric looks getFrameAtTime() up at time 1)
        ShadowMediaMetadataRetriever.addFrame(draft.getVideoPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        // Robolectric never prepares the VideoView, so its prepared listener is called by hand;
        // this is what starts the music.
        shadowOf((VideoView) play.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(new MediaPlayer());
        // The play screen keeps its music player in the private field "music".
        ShadowMediaPlayer music = shadowOf((MediaPlayer) ReflectionHelpers.getField(play, "music"));
        assertEquals(DataSource.toDataSource("/sdcard/Music/晴天.mp3"), music.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        assertEquals(0.5f, music.getLeftVolume(), 0f);
        // Tapping "下一步" releases the music player, leaving it in the END state.
        click(play.findViewById(R.id.tv_menu_right));
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
        Intent[] edit = new Intent[1];
        // The edit screen's start intent is awaited on the video list screen kept by openRecorder.
        TestApp.await(() -> (edit[0] = shadowOf(videos).getNextStartedActivity()) != null);
        assertEquals(VideoEditActivity.class.getName(), edit[0].getComponent().getClassName());
        assertEquals(draft.getVideoPath(), ((MyPhotoBean) edit[0].getSerializableExtra("data")).getUrl());

        String appDir = MyApplication.getInstance().appDir;
        // The cover is saved off the main thread, so the test waits until the media scanner has
        // recorded a path.
        TestApp.await(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        String cover = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(cover, cover.startsWith(appDir + "/videoThumb_") && cover.endsWith(".jpg"));
        // The width is 32, the same as the frame registered for time 1, so the saved cover is that
        // frame.
        assertEquals(32, BitmapFactory.decodeFile(cover).getWidth());
    }
}
