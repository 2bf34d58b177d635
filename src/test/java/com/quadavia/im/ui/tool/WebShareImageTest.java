package com.quadavia.im.ui.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.TestLogin;
import com.quadavia.im.bean.WebShareBean;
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
 * J91: sharing a web page whose script found more than one picture lets the user pick the one the
 * share shows. Robolectric's WebView runs no script: the test hands the pictures to the page's
 * bridge "imagelistener" as the page's onPageFinished script does, one src at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class WebShareImageTest {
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

    @Test
    public void theUserPicksTheSharedPictureAmongThePagesPictures() {
        MyZYCoinActivity coins = Robolectric.buildActivity(MyZYCoinActivity.class).setup().get();
        coins.findViewById(R.id.btn_currency_explain).performClick();
        WebViewActivity web = TestApp.next(coins, WebViewActivity.class);
        WebViewActivity.JavaScriptInterface page = (WebViewActivity.JavaScriptInterface)
                shadowOf((WebView) web.findViewById(R.id.mWebView)).getJavascriptInterface("imagelistener");
        String base = server.getBaseUrl() + "/files/";
        page.setImage(base + "logo.gif");
        page.setImage(base + "cover.jpg");
        page.setImage(base + "banner.png");
        WebShareBean shared = (WebShareBean) web.getIntent().getExtras().getSerializable("data");
        // Until the user picks, the first .jpg/.png is the share picture.
        assertEquals(base + "cover.jpg", shared.getImageUrl());

        web.findViewById(R.id.tv_menu_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.dialog_select_gv);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals(base + "banner.png", shared.getImageUrl());
        Intent share = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("约币用途", share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
