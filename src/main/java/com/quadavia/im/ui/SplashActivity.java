package com.quadavia.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.helper.LoginHelper;
import com.quadavia.im.ui.account.DataDownloadActivity;
import com.quadavia.im.ui.account.FillBasicInfoActivity;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.ui.base.AppContext;

/**
 * The launcher: shows the app's name for a moment, then the login screen when there is no stored
 * session, the profile form when the profile is still to fill in, else the data sync before the
 * main screen.
 */
public class SplashActivity extends AppCompatActivity {
    static final long SHOW_MILLIS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        handler.postDelayed(this::next, SHOW_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void next() {
        if (isFinishing()) {
            return;
        }
        int state = LoginHelper.checkLoginState(this, null);
        MyApplication.getInstance().userStatus = state;
        if (state == LoginHelper.STATUS_NO_LOGIN) {
            LoginHistoryActivity.start(this);
        } else if (state == LoginHelper.STATUS_NO_INFO) {
            startActivity(new Intent(this, FillBasicInfoActivity.class));
        } else {
            startActivity(new Intent(this, DataDownloadActivity.class));
        }
        finish();
    }
}
