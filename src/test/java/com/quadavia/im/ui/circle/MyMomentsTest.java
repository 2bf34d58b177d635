package com.quadavia.im.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.fragment.MeFragment;
import com.quadavia.im.ui.me.MeSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyMomentsTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = MeSupport.startServer();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Opens 我的动态 from the Me tab's row and waits for its rows to read as expected. */
    public static BusinessCircleActivity openMyMoments(MainActivity main, String... expected) {
        MeSupport.pause();
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_me));
        me.getView().findViewById(R.id.my_space_rl).performClick();
        BusinessCircleActivity screen = TestApp.next(main, BusinessCircleActivity.class);
        List<String> want = java.util.Arrays.asList(expected);
        TestApp.await(() -> want.equals(rows(screen)));
        return screen;
    }

    private static List<String> rows(BusinessCircleActivity screen) {
        List<String> texts = new ArrayList<>();
        PullToRefreshListView list = screen.findViewById(R.id.discover_listview);
        if (list != null) {
            ListView rows = list.getRefreshableView();
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView text = rows.getChildAt(i).findViewById(R.id.tv_text);
                if (text != null) {
                    texts.add(text.getText().toString());
                }
            }
        }
        return texts;
    }

    private static String read(File f) {
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 我的动态 lists the user's own moments from the server and keeps the answer as JSON under
     * JsonFileCache.businessCircleKey (per user, file "<userId>_business_circle"); a later opening
     * without the server still shows the kept moments.
     */
    @Test
    public void myMomentsAreCachedAndShownWithoutTheServer() {
        MainActivity main = MeSupport.login("13800020001");
        main.selectTab(R.id.rb_tab_me);
        File cache = new File(main.getFilesDir(), "20001_business_circle");
        assertFalse(cache.exists());

        openMyMoments(main, "香山的红叶").finish();
        TestApp.await(() -> read(cache).contains("香山的红叶"));
        String kept = read(cache);

        // The server gone: the second opening shows the kept moments, and the file stays as it was.
        server.stop();
        server = null;
        openMyMoments(main, "香山的红叶");
        assertEquals(kept, read(cache));
    }
}
