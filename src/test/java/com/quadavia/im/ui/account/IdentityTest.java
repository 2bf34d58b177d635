/*
 * Drives the account identity screens against a local API server that is started fresh for every
 * test and stopped after it. One test walks the verification wizard from the Me tab. It confirms
 * the profile step, moves to the upload step, and follows the live-face screen, which finishes
 * itself cancelled. It then checks that the wizard, the shared photo URL and the server's status
 * did not advance. The other test uploads marriage proof through the image picker and reads the
 * server's stored user record. The pick helper answers whichever picker a screen has just opened.
 */
package com.quadavia.im.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.account.auth.AuthActivity;
import com.quadavia.im.ui.account.auth.FaceLivenessExpActivity;
import com.quadavia.im.ui.me.MeSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentityTest {
    private ApiServer server;

    @Before
    public void startServer() {
        // Each test gets its own server, so records written in one test are not seen by the next.
        server = MeSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Hands the picked picture back to the screen that opened the image picker. */
    private static void pick(Activity screen, String name) {
        // The screen must already have started the picker for a result; the helper answers that
        // pending request rather than opening anything itself.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        Intent picked = new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Collections.singletonList(MeSupport.photo(screen, name))));
        // The result is RESULT_OK with a one-element "select_result" list, so the screen's result
        // handler runs as if the user had chosen that one picture.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, picked);
    }

    /** The wizard goes from the profile check to the live-face step, where the face SDK's licence refusal ends it. */
    @Test
    public void theVerificationWizardStopsAtTheRefusedFaceCheck() {
        MainActivity main = MeSupport.login("13800020005");
        // realTimePhotoUrl is static, so it is cleared first; the null check at the end then shows
        // that this run set nothing.
        AuthActivity.realTimePhotoUrl = null;
        MeSupport.pause();
        MeSupport.meTab(main).getView().findViewById(R.id.ll_auth).performClick();
        AuthActivity auth = TestApp.next(main, AuthActivity.class);
        android.support.v4.view.ViewPager pager = auth.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        android.support.v4.app.FragmentStatePagerAdapter steps = (android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter();
        View confirm = steps.getItem(0).getView().findViewById(R.id.btn_confirm);
        // The confirm button's listener is attached after the screen loads, so a click before that
        // would do nothing and the pager would stay on step 0.
        TestApp.await(confirm::hasOnClickListeners);
        MeSupport.pause();
        confirm.performClick();
        assertEquals(1, pager.getCurrentItem());

        View upload = steps.getItem(1).getView();
        TestApp.await(() -> upload.findViewById(R.id.btn_next).hasOnClickListeners());
        MeSupport.pause();
        upload.findViewById(R.id.btn_next).performClick();
        ShadowActivity.IntentForResult face = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(FaceLivenessExpActivity.class.getName(), face.intent.getComponent().getClassName());
        // The liveness screen is built from the captured intent so that its own start-up runs; it
        // finishes during setup with RESULT_CANCELED and a toast.
        FaceLivenessExpActivity liveness = Robolectric.buildActivity(FaceLivenessExpActivity.class, face.intent).setup().get();
        assertTrue(liveness.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(liveness).getResultCode());
        assertEquals("活体检测, 采集超时", ShadowToast.getTextOfLatestToast());
        // The cancellation is handed back to the wizard so its result handler runs; the checks
        // after it show that the handler kept step 1 in place.
        shadowOf(auth).receiveResult(face.intent, Activity.RESULT_CANCELED, null);

        assertEquals(1, pager.getCurrentItem());
        assertNull(AuthActivity.realTimePhotoUrl);
        // The server is asked for the status with the session's access token; "applied" must still
        // read 0.
        JSONObject status = MeSupport.call(server, "authStatusUrl", "access_token",
                com.quadavia.im.ui.base.AppContext.getSession().accessToken);
        assertEquals(0, status.getJSONObject("data").getIntValue("applied"));
    }

    /** A verified married user uploads proof to leave "married"; the server keeps it for review. */
    @Test
    public void marriedUserUploadsProof() {
        MeSupport.login("13800020004");
        MarriageUpdateActivity marriage = Robolectric.buildActivity(MarriageUpdateActivity.class).setup().get();
        MeSupport.pause();
        marriage.findViewById(R.id.btn_upload).performClick();
        pick(marriage, "proof.jpg");
        // The next button appears only once the picked picture has been handled, so the test waits
        // for it before submitting.
        TestApp.await(() -> marriage.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        MeSupport.pause();
        marriage.findViewById(R.id.btn_next).performClick();
        // The upload area hiding marks the end of the submission; reading the server before that
        // could find no proof.
        TestApp.await(() -> marriage.findViewById(R.id.ly_upload).getVisibility() == View.GONE);
        Map<Integer, JSONObject> users = MeSupport.stored(server, "users");
        // The proof is stored as a URL under the server's /files/ path, so only that prefix is
        // checked.
        assertTrue(users.get(20004).getString("marriageProofs").startsWith(server.getBaseUrl() + "/files/"));
        assertEquals(0, users.get(20004).getIntValue("marriageProofStatus"));
    }
}
