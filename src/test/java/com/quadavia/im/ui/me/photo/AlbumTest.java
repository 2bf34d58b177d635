/*
 * Tests the photo album and short-video screens opened from the Me tab of 13800020001, which
 * starts with two photos and one video. openFromMe logs in through Accounts and follows a Me row
 * to its screen. grid waits until a list holds an expected count and has laid out its first row,
 * and stored counts the same list as the server returns it. Every change is therefore checked on
 * screen and on the server. Uploads and deletes go through the app's own dialogs and picker
 * results.
 */
package com.quadavia.im.ui.me.photo;

import static com.quadavia.im.ui.date.DateTest.click;
import static com.quadavia.im.ui.date.DateTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.me.MeSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import stub.server.ApiServer;

/** My photo album and my short videos, opened from the Me tab of 李明 (2 photos, 1 video seeded). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = MeSupport.startServer();
    }

    @After
    public void stopServer() {
        // Removes the qiniu.upload.url system property after each test, since a system property
        // would otherwise outlast the test within the JVM.
        System.clearProperty("qiniu.upload.url");
        server.stop();
    }

    private <T extends Activity> T openFromMe(int row, Class<T> screen) {
        MainActivity main = Accounts.login(server, "13800020001");
        main.selectTab(R.id.rb_tab_me);
        click(main.findViewById(row));
        return TestApp.next(main, screen);
    }

    private static RecyclerView grid(Activity screen, int items) {
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // With an expected count of 0 there is no first row, so only the count is awaited;
        // otherwise the first view holder must exist so callers can click inside it.
        TestApp.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == items
                && (items == 0 || grid.findViewHolderForAdapterPosition(0) != null));
        return grid;
    }

    private static void confirmLatest() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Presses the confirm button of whichever dialog opened last, such as the upload warning
        // or the delete question.
        click(dialog.findViewById(R.id.btn_confirm));
    }

    private int stored(String field) {
        // Calls the named list endpoint with no extra parameters and returns the array's length,
        // e.g. 2 for "photoListUrl" at the start.
        return Accounts.<JSONArray>call(server, null, field).size();
    }

    @Test
    public void aPickedPhotoIsUploadedToTheAlbumAndADeletedOneLeavesIt() throws Exception {
        MyPhotoActivity album = openFromMe(R.id.ll_photo, MyPhotoActivity.class);
        grid(album, 2);
        click(album.findViewById(R.id.iv_menu_right));
        // Adding a photo first shows a warning dialog; only after it is confirmed is the picker
        // started for a result.
        assertEquals("仅限上传本人照片，非本人照片可分享到真约圈，否则会被系统删除！", shownDialog());
        confirmLatest();
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        // A 64 by 48 black JPEG in the cache directory serves as the picked photo, and the
        // picker's result is delivered by hand under "select_result".
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        grid(album, 3);
        assertEquals(3, stored("photoListUrl"));

        // Deleting the first photo asks for confirmation, after which the grid and the server are
        // both back to 2.
        click(grid(album, 3).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete));
        assertEquals("确认删除该照片？", shownDialog());
        confirmLatest();
        grid(album, 2);
        assertEquals(2, stored("photoListUrl"));
    }

    @Test
    public void aVideoGetsANewDescriptionAndCanBeDeleted() {
        MyVideoActivity videos = openFromMe(R.id.ll_video, MyVideoActivity.class);
        View item = grid(videos, 1).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("周末去爬山", ((TextView) item.findViewById(R.id.tv_remark)).getText().toString());
        click(item.findViewById(R.id.btn_modify));

        VideoEditActivity edit = TestApp.next(videos, VideoEditActivity.class);
        assertEquals("修改描述", ((TextView) edit.findViewById(R.id.tv_title_center)).getText().toString());
        EditText remark = edit.findViewById(R.id.edt_remark);
        assertEquals("周末去爬山", remark.getText().toString());
        remark.setText("香山看红叶");
        click(edit.findViewById(R.id.btn_upload));
        TestApp.await(() -> "上传成功".equals(shownDialog()));
        // The server record is checked directly, while the grid text is awaited because the list
        // refreshes after the upload.
        assertEquals("香山看红叶", Accounts.<JSONArray>call(server, null, "videoListUrl").getJSONObject(0).getString("remark"));
        TestApp.await(() -> "香山看红叶".equals(((TextView) grid(videos, 1).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tv_remark)).getText().toString()));

        click(grid(videos, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete));
        confirmLatest();
        grid(videos, 0);
        // With no video left, the empty placeholder becomes visible.
        assertEquals(View.VISIBLE, videos.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(0, stored("videoListUrl"));

        // adding offers recording or a local video; the local one opens the video picker
        click(videos.findViewById(R.id.iv_menu_right));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Only the started intent's class name is checked; the video picker itself is not run
        // here.
        assertTrue(shadowOf(videos).getNextStartedActivity().getComponent().getClassName().endsWith("VideoSelectActivity"));
    }

    @Test
    public void theAlbumTakesTenPhotosAndFiveVideosAtMost() throws Exception {
        MyPhotoActivity album = openFromMe(R.id.ll_photo, MyPhotoActivity.class);
        grid(album, 2);
        click(album.findViewById(R.id.iv_menu_right));
        confirmLatest();
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        // The picker allows 8, the room left under the 10-photo cap when 2 are already stored.
        assertEquals(8, pick.getIntExtra("max_select_count", 0));
        ArrayList<String> picked = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me" + i + ".jpg");
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            picked.add(photo.getPath());
        }
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        grid(album, 10);
        click(album.findViewById(R.id.iv_menu_right));
        // 2 + 8 = 10 fills the album, so pressing add again only toasts the limit.
        assertEquals("每人最多可上传10张", ShadowToast.getTextOfLatestToast());

        // Four more copies of the seeded video make five.
        String url = Accounts.<JSONArray>call(server, null, "videoListUrl").getJSONObject(0).getString("url");
        for (int i = 0; i < 4; i++) {
            // Each call stores one more record with the seeded video's url, so 1 + 4 = 5 videos.
            Accounts.call(server, null, "saveVideoUrl", "json", "{\"url\":\"" + url + "\",\"remark\":\"再一段\"}");
        }
        // Built directly instead of through the Me tab; on creation it loads its list with the
        // session left by the earlier login.
        MyVideoActivity videos = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        grid(videos, 5);
        click(videos.findViewById(R.id.iv_menu_right));
        assertEquals("每人最多可上传5个短视频", ShadowToast.getTextOfLatestToast());
    }
}
