/*
 * Drives WebViewActivity under Robolectric against a stub ApiServer that is started and logged
 * into before each test and stopped after it. The coinUsagePage helper reaches the web screen the
 * way a user does, from the explain button of MyZYCoinActivity, and two of the tests start from
 * it. Other pages are opened through the activity's static start methods, and the test builds each
 * started intent into an activity itself. The tests check the loaded URL, the title and the share
 * button, the jump from an activity page to its details screen, and the fallback to a download
 * address. They also feed pictures through the page's JavaScript bridge and follow the picked one
 * into the share intent.
 */
package com.quadavia.im.ui.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.TestLogin;
import com.quadavia.im.bean.WebShareBean;
import com.quadavia.im.ui.activities.ActivitiesDetailsActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.me.coin.MyZYCoinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ApiServer;

/**
 * Web pages open in the app's web screen; an activity page opens the activity itself.
 * Sharing a page whose script found more than one picture lets the user pick the shared one,
 * which goes along with the text.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Assigned in logIn and stopped in stop, so each test gets its own server.
     */
    private ApiServer server;

    @Before
    public void logIn() {
        server = TestApp.startServer();
        TestLogin.logIn("13800020001");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Opens the coin screen, clicks its explain button and returns the WebViewActivity that the
     * click started.
     */
    private static WebViewActivity coinUsagePage() {
        MyZYCoinActivity coins = Robolectric.buildActivity(MyZYCoinActivity.class).setup().get();
        coins.findViewById(R.id.btn_currency_explain).performClick();
        return TestApp.next(coins, WebViewActivity.class);
    }

    @Test
    public void theCoinUsagePageLoadsWithItsTitleAndShareButton() {
        WebViewActivity web = coinUsagePage();
        WebView page = web.findViewById(R.id.mWebView);
        // The loaded URL must equal the configured coinUsageUrl and also lie on the stub server,
        // so the app's config points at the stub.
        assertEquals(AppContext.getConfig().coinUsageUrl, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.getBaseUrl()));
        assertEquals("约币用途", ((TextView) web.findViewById(R.id.tv_title_left_right_of_back)).getText().toString());
        // The share button shows on this page; the page opened next shows how startNoLogin hides
        // it.
        assertEquals(View.VISIBLE, web.findViewById(R.id.tv_menu_right).getVisibility());

        // A second page started from the first; only its menu button is checked.
        WebViewActivity.startNoLogin(web, server.getBaseUrl() + "/api/authGuideUrl", "认证说明");
        WebViewActivity guide = TestApp.next(web, WebViewActivity.class);
        assertEquals(View.GONE, guide.findViewById(R.id.tv_menu_right).getVisibility());
    }

    @Test
    public void deepLinksOpenTheActivityOrTheDownloadPage() {
        MyZYCoinActivity host = Robolectric.buildActivity(MyZYCoinActivity.class).setup().get();
        // With id=3 in the query, the set-up WebViewActivity starts ActivitiesDetailsActivity with
        // the int extra id 3 and finishes, so the web page itself never stays open.
        WebViewActivity.startWithUrl(host, server.getBaseUrl() + "/statics/activities/index.html?id=3");
        // startWithUrl only starts an intent; Robolectric does not launch it, so the test builds
        // the activity from it.
        Intent started = shadowOf(host).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        Intent details = shadowOf(web).getNextStartedActivity();
        assertEquals(ActivitiesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getIntExtra("id", 0));
        assertTrue(web.isFinishing());
        // without an id the activities page opens as a plain page
        String list = server.getBaseUrl() + "/statics/activities/index.html";
        WebViewActivity.startWithUrl(host, list);
        web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Without the id the same path is loaded as an ordinary page and the activity stays open.
        assertFalse(web.isFinishing());
        assertEquals(list, shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());

        // A scheme no app on the device handles falls back to the page's download address.
        WebShareBean bean = new WebShareBean();
        // A custom scheme that no installed app handles.
        bean.setUrl("quadaviaapp://open/room?id=1");
        bean.setDownloadUrl(server.getBaseUrl() + "/api/invitePageUrl");
        WebViewActivity.startWithShareBean(host, bean);
        WebViewActivity fallback = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The fallback screen loads the bean's download URL in place of the scheme URL.
        assertEquals(bean.getDownloadUrl(), shadowOf((WebView) fallback.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }

    @Test
    public void theUserPicksTheSharedPictureAmongThePagesPictures() throws Exception {
        // Robolectric's WebView runs no script: the pictures go to the page's bridge "imagelistener"
        // as its onPageFinished script hands them, one src at a time.
        WebViewActivity web = coinUsagePage();
        // The bridge object the activity registered on its WebView under the name "imagelistener".
        WebViewActivity.JavaScriptInterface page = (WebViewActivity.JavaScriptInterface)
                shadowOf((WebView) web.findViewById(R.id.mWebView)).getJavascriptInterface("imagelistener");
        String base = server.getBaseUrl() + "/files/";
        // The .gif comes first but is passed over, so seed_cover.jpg, the first .jpg/.png, becomes
        // the share picture.
        page.setImage(base + "logo.gif");
        page.setImage(base + "seed_cover.jpg");
        page.setImage(base + "seed_banner.png");
        // The bean is read once here and seen to change after the pick, so the activity updates
        // this same object in place.
        WebShareBean shared = (WebShareBean) web.getIntent().getExtras().getSerializable("data");
        // Until the user picks, the first .jpg/.png is the share picture.
        assertEquals(base + "seed_cover.jpg", shared.getImageUrl());

        web.findViewById(R.id.tv_menu_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.dialog_select_gv);
        // Two entries, the .jpg and the .png, because the .gif is left out of the choice.
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second entry, seed_banner.png, which replaces seed_cover.jpg as the
        // bean's image URL.
        grid.performItemClick(null, 1, 1);
        assertEquals(base + "seed_banner.png", shared.getImageUrl());
        Intent[] share = new Intent[1];
        // The share intent is started some time after the click, so the test polls until one
        // appears; the array lets the lambda store it.
        TestApp.await(() -> (share[0] = shadowOf(web).getNextStartedActivity()) != null);
        // The share is wrapped in a chooser; the real send intent travels in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share[0].getAction());
        Intent sent = share[0].getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // The page title serves as the share subject.
        assertEquals("约币用途", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The picked picture goes along with the text, as a file of the app's FileProvider.
        android.net.Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri.class);
        assertEquals("com.quadavia.im.fileprovider", picture.getAuthority());
        // Reads the shared picture back through the content resolver and the same file from the
        // stub server.
        try (java.io.InputStream file = web.getContentResolver().openInputStream(picture);
             java.io.InputStream served = new java.net.URL(base + "seed_banner.png").openStream()) {
            // Equal bytes show that the picked picture, not the first one, was saved and shared.
            assertArrayEquals(okio.Okio.buffer(okio.Okio.source(served)).readByteArray(), okio.Okio.buffer(okio.Okio.source(file)).readByteArray());
        }
    }
}
