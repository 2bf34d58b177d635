package com.quadavia.im.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.ui.account.LoginHistoryActivity;
import com.quadavia.im.ui.base.ActionBackActivity;

/**
 * Shown when another app asks to share into this one, or to log in with its account, while no
 * one is logged in here: it says so and opens the login screen. After the login the other app's
 * request has to be made again.
 */
public class ShareLoginActivity extends ActionBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_login);
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.share_login_title);
        findViewById(R.id.btn_login).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginHistoryActivity.class));
            finish();
        });
    }
}
