/*
 * Checks the detailed profile screen, opened from the basic info screen's right menu item, against
 * an API server started per test. The first test loads an existing declaration, feeds in a voice
 * intro by posting the event the recorder would send, and shows that a too-short mate requirement
 * blocks the submit. It then submits valid text and reads every saved field back through
 * MeSupport.me. The second test types both texts for a second seeded user and checks the server
 * stores them.
 */
package com.quadavia.im.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.audio2.VoiceRecordEvent;
import com.quadavia.im.ui.me.MeSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.greenrobot.event.EventBus;
import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DetailInfoTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = MeSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The detailed profile saves a new love declaration and a recorded voice intro. */
    @Test
    public void theDetailedProfileSavesDeclarationAndVoiceIntro() throws IOException {
        FillBasicInfoActivity fill = MeSupport.openBasicInfo("13800020001");
        fill.findViewById(R.id.tv_menu_right).performClick();
        DetailInfoActivity detail = TestApp.next(fill, DetailInfoActivity.class);
        EditText declaration = detail.findViewById(R.id.edt_declaration_of_love);
        // The stored declaration of user 20001 loads asynchronously, so editing waits until it
        // shows.
        TestApp.await(() -> "希望遇见一个爱笑的你".equals(declaration.getText().toString()));

        MeSupport.pause();
        detail.findViewById(R.id.iv_voice_introduce).performClick();
        // The voice icon starts the recorder with isVoiceIntroduce set; the recorder itself is
        // never run.
        Intent recorder = shadowOf(detail).getNextStartedActivity();
        assertTrue(recorder.getBooleanExtra("isVoiceIntroduce", false));
        // What the recorder screen hands back when it is done: the file and its length.
        File voice = new File(detail.getCacheDir(), "intro.mp3");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            // Writes 2048 zero bytes so the file exists with some content to upload.
            out.write(new byte[2048]);
        }
        // The event goes through the default EventBus with a length of 4900; the test then waits
        // until the length label shows a 4.
        EventBus.getDefault().post(new VoiceRecordEvent(voice.getAbsolutePath(), 4900));
        TestApp.await(() -> MeSupport.text(detail, R.id.tv_voice_introduce_timeLen).contains("4"));

        // A mate requirement under 10 characters stops the submit: the declaration's check, already
        // sent (it masks the handle when it answers), saves nothing.
        declaration.setText("希望遇见一个爱笑爱旅行的你微信");
        EditText mate = detail.findViewById(R.id.edt_request_of_mate);
        mate.setText("善良");
        ((CheckBox) detail.findViewById(R.id.chk_agreement)).setChecked(true);
        MeSupport.pause();
        detail.findViewById(R.id.btn_submit).performClick();
        // The mate-requirement check runs synchronously, so its toast is there right after the
        // click.
        assertEquals("择偶条件要求10个字以上~", ShadowToast.getTextOfLatestToast());
        // The masked ending shows the declaration's check has answered; the extra second lets any
        // late save reach the server before the stored declaration is checked unchanged.
        TestApp.await(() -> declaration.getText().toString().endsWith("**"));
        long settled = System.currentTimeMillis() + 1000;
        TestApp.await(() -> System.currentTimeMillis() > settled);
        assertEquals("希望遇见一个爱笑的你", MeSupport.me(server).getJSONObject("matchMaking").getString("love_declaration"));

        declaration.setText("希望遇见一个爱笑爱旅行的你");
        mate.setText("善良，喜欢旅行，热爱生活的人");
        MeSupport.pause();
        detail.findViewById(R.id.btn_submit).performClick();
        MeSupport.ok(MeSupport.awaitAlert("完善详细资料成功"));
        assertTrue(detail.isFinishing());

        JSONObject mm = MeSupport.me(server).getJSONObject("matchMaking");
        assertEquals("希望遇见一个爱笑爱旅行的你", mm.getString("love_declaration"));
        // The recorded voice intro is uploaded and stored as a URL under the test server's /files/
        // path.
        assertTrue(mm.getString("intro_by_sound"), mm.getString("intro_by_sound").startsWith(server.getBaseUrl() + "/files/"));
        assertEquals("善良，喜欢旅行，热爱生活的人", mm.getString("mate_requirement"));
        // The weight is not edited on this screen and stays 70.
        assertEquals(70, mm.getIntValue("weight"));
    }

    /** A user who never wrote a declaration or a mate requirement saves both. */
    @Test
    public void aFirstDeclarationAndMateRequirementAreSaved() {
        FillBasicInfoActivity fill = MeSupport.openBasicInfo("13800020002");
        fill.findViewById(R.id.tv_menu_right).performClick();
        DetailInfoActivity detail = TestApp.next(fill, DetailInfoActivity.class);
        // A non-empty weight shows the profile has loaded before the texts are typed.
        TestApp.await(() -> !MeSupport.text(detail, R.id.tv_weight).isEmpty());
        ((EditText) detail.findViewById(R.id.edt_declaration_of_love)).setText("愿与你一起读书看海的日子");
        ((EditText) detail.findViewById(R.id.edt_request_of_mate)).setText("温和稳重，有责任心的人");
        ((CheckBox) detail.findViewById(R.id.chk_agreement)).setChecked(true);
        MeSupport.pause();
        detail.findViewById(R.id.btn_submit).performClick();
        MeSupport.ok(MeSupport.awaitAlert("完善详细资料成功"));
        JSONObject mm = MeSupport.me(server).getJSONObject("matchMaking");
        assertEquals("愿与你一起读书看海的日子", mm.getString("love_declaration"));
        assertEquals("温和稳重，有责任心的人", mm.getString("mate_requirement"));
    }
}
