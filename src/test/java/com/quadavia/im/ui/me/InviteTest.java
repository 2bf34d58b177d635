/*
 * Exercises the invite screens reached from the Me tab, with a fresh local API server per test and
 * native graphics so that bitmaps hold real pixels for QR decoding. openInvite logs in
 * 13800020001, keeps the main screen in a field and follows the Me tab's invite row. One test
 * checks the invited count, the share text carrying the invite code, the list of two invitees and
 * the rule link back to the main screen. The other decodes the poster's QR link, saves the poster
 * and checks that the shared file matches the saved one.
 */
package com.quadavia.im.ui.me;

import static com.quadavia.im.ui.date.DateTest.click;
import static com.quadavia.im.ui.date.DateTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.date.DateTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.server.ApiServer;

/** Inviting friends: 李明 has invited 陈静 and 刘洋 (seed); his invite code is ZY20001. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Set by openInvite and read afterwards to check which tab the main screen shows, so each test
     * must call openInvite first.
     */
    private MainActivity main;

    private InviteActivity openInvite() {
        main = Accounts.login(server, "13800020001");
        main.selectTab(R.id.rb_tab_me);
        click(main.findViewById(R.id.ll_invite));
        return TestApp.next(main, InviteActivity.class);
    }

    @Test
    public void theInviteScreenCountsAndListsTheFriendsWhoJoinedAndSharesTheCode() {
        InviteActivity invite = openInvite();
        TextView amount = invite.findViewById(R.id.tv_invite_amount);
        // Checked with startsWith because the count line may go on after the count; it reads 2
        // only once the server data has arrived.
        TestApp.await(() -> amount.getText().toString().startsWith("我已成功邀请2位好友"));

        click(invite.findViewById(R.id.btn_invite_simple));
        // The share button starts a chooser, and the actual share intent is nested in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text itself is the failure message, so a missing code shows what was shared.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("ZY20001"));

        // Tapping the count opens the invitee list, which must show the two seeded invitees.
        click(amount);
        InviteListActivity list = TestApp.next(invite, InviteListActivity.class);
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        TestApp.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // the first rule is a link to the main screen's third tab
        click(invite.findViewById(R.id.tv_content));
        assertTrue(invite.isFinishing());
        // Following the rule link must finish the invite screen and leave the main screen on the
        // message tab.
        assertEquals(R.id.rb_tab_message, ((android.widget.RadioGroup) main.findViewById(R.id.rg_tabs)).getCheckedRadioButtonId());
    }

    @Test
    public void theInvitePosterCarriesTheInviteLinkAndIsKeptWhenSaved() throws Exception {
        InviteActivity invite = openInvite();
        click(invite.findViewById(R.id.btn_invite_pic));
        InvitePicActivity pics = TestApp.next(invite, InvitePicActivity.class);
        RecyclerView posters = pics.findViewById(R.id.recyclerView);
        // Posters bind asynchronously; the first holder exists only once position 0 has been
        // bound.
        TestApp.await(() -> posters.findViewHolderForAdapterPosition(0) != null);
        click(posters.findViewHolderForAdapterPosition(0).itemView);
        Intent open = shadowOf(pics).getNextStartedActivity();
        // The detail screen is built from the intent the poster click started, so its lifecycle
        // can be driven to destroy later.
        ActivityController<InvitePicDetailActivity> detail = Robolectric.buildActivity(InvitePicDetailActivity.class, open).setup();

        Bitmap qr = ((BitmapDrawable) ((ImageView) detail.get().findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The QR image's pixels go through HybridBinarizer to the QR reader; decode throws if no
        // code is found.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The link must be the server's invite page URL carrying the user's invite code.
        assertEquals(server.getBaseUrl() + "/api/invitePageUrl?inviteCode=ZY20001", link);

        // A long press on the root offers to save, and confirming the dialog writes the poster.
        detail.get().findViewById(R.id.ly_root).performLongClick();
        assertEquals("将图片保存到本地？", shownDialog());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertEquals("图片已保存至相册~", ShadowToast.getTextOfLatestToast());

        // 分享图片 hands the saved poster to another app through the app's FileProvider.
        click(detail.get().findViewById(R.id.tv_menu_right));
        Intent chooser = shadowOf(detail.get()).getNextStartedActivity();
        android.net.Uri poster = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.quadavia.im.fileprovider", poster.getAuthority());
        // The detail screen is destroyed before the files are counted, so the check sees what
        // stays afterwards.
        detail.pause().stop().destroy();
        File[] kept = new File(MyApplication.getInstance().basePath, "Download").listFiles();
        // Exactly one saved file, a non-empty .jpg, must remain in the Download folder.
        assertEquals(1, kept.length);
        assertTrue(kept[0].getName().endsWith(".jpg") && kept[0].length() > 0);
        // Reading through the content URI must give as many bytes as the saved file, showing the
        // provider serves that file.
        try (java.io.InputStream shared = detail.get().getContentResolver().openInputStream(poster)) {
            assertEquals(kept[0].length(), shared.available());
        }
    }
}
