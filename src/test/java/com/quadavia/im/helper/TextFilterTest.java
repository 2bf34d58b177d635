/*
 * Sends text through TextFilter.checkText against the local server while logged in as 20001. The
 * check helper turns each outcome into a string: "ok:" plus the text the server returns, or
 * "dialog:" plus the text of the refusal dialog. The test covers masked contact handles, a banned
 * word, and text one character over the length limit.
 */
package com.quadavia.im.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.TestLogin;
import com.quadavia.im.ui.base.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import stub.server.ApiServer;

/** Text passes the server's banned-word check, with contact handles masked. */
@RunWith(RobolectricTestRunner.class)
public class TextFilterTest {
    private ApiServer server;
    private Activity host;

    @Before
    public void logIn() {
        server = TestApp.startServer();
        TestLogin.logIn("13800020001");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Waits for either a callback result or a showing dialog. Because && binds tighter than ||,
     * the dialog half of the condition needs both a latest dialog and that dialog showing.
     */
    private String check(String text) {
        AtomicReference<String> result = new AtomicReference<>();
        TextFilter.checkText(host, new AppContext(host, null), text, new TextFilter.TextCheckCallback() {
            @Override
            public void onSuccess(String checked) {
                result.set("ok:" + checked);
            }

            @Override
            public void onFailure() {
                result.set("refused");
            }
        });
        TestApp.await(() -> result.get() != null || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // When there is no result yet, a dialog is up. Clicking its confirm button must deliver
        // onFailure at once.
        if (result.get() == null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            String shown = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
            dialog.findViewById(R.id.btn_confirm).performClick();
            assertEquals("refused", result.get());
            // The dialog is dismissed so the next check's wait does not stop on this stale,
            // still-showing dialog.
            dialog.dismiss();
            return "dialog:" + shown;
        }
        return result.get();
    }

    @Test
    public void cleanTextIsMaskedAndBannedOrLongTextIsRefused() {
        // Each contact-handle word becomes two asterisks while the rest of the text, digits
        // included, passes through.
        assertEquals("ok:加我**号聊，或者**123", check("加我微信号聊，或者QQ123"));
        assertEquals("dialog:敏感词：赌博", check("一起去赌博吧"));
        StringBuilder longText = new StringBuilder();
        // 501 characters is one over the limit, and the dialog must name both the limit 500 and
        // the length 501.
        for (int i = 0; i < 501; i++) {
            longText.append('字');
        }
        String tooLong = check(longText.toString());
        assertTrue(tooLong, tooLong.startsWith("dialog:") && tooLong.contains("500") && tooLong.contains("501"));
    }
}
