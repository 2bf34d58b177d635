package com.quadavia.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.SplashActivity;
import com.quadavia.im.ui.account.DataDownloadActivity;
import com.quadavia.im.ui.account.LoginHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.server.ApiServer;

/**
 * The README's start command: runs the app from its launcher against the stand-in server, prints
 * each screen shown and saves it as a PNG under target/screens; with -Dphone and -Dpassword it logs
 * in through the login screen and saves the main screen too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        ApiServer server = TestApp.startServer();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(splash);
            // Advances the main looper's clock by one second, so work the splash screen posted for
            // that span runs before the next screen is looked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            LoginHistoryActivity login = TestApp.next(splash, LoginHistoryActivity.class);
            show(login);
            String phone = System.getProperty("phone");
            // Without a phone property the run ends at the login screen; the finally block still
            // stops the server.
            if (phone == null) {
                return;
            }
            ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
            ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
            login.findViewById(R.id.btn_login).performClick();
            DataDownloadActivity download = TestApp.next(login, DataDownloadActivity.class);
            show(download);
            MainActivity main = TestApp.next(download, MainActivity.class);
            show(main);
            for (int tab : new int[]{R.id.rb_tab_activities, R.id.rb_tab_message, R.id.rb_tab_contasts, R.id.rb_tab_me}) {
                main.selectTab(tab);
                // Each tab gets two seconds of main-looper time to fill in before it is shot.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                show(main);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Counts shots across all show calls, so the file names sort in the order the screens were
     * shown.
     */
    private static int shots;

    private static void show(Activity activity) throws Exception {
        // Runs pending main-thread work first, so layout and posted updates are done before the
        // view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the second shot, of the login screen, is saved as
        // "02-LoginHistoryActivity.png".
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + activity.getClass().getName() + " -> " + file.getPath());
    }
}
