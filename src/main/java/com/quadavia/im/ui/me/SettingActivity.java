package com.quadavia.im.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.ui.account.CancelAccountTipsActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.PreferenceUtil;

/**
 * 设置
 * <p>
 * The first commit holds no code for this screen; only the Me tab's setting row opens it. Its rows:
 * the chat font size, the new-message vibration (the per-user preference that voice/MessageAlert
 * reads, off by default) and the tips before closing the account.
 */
public class SettingActivity extends BaseActivity {

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.setting);
    }

    private void initRows() {
        findViewById(R.id.rl_font_size).setOnClickListener(v -> startActivity(new Intent(this, FontSizeActivity.class)));
        findViewById(R.id.rl_cancel_account).setOnClickListener(v -> startActivity(new Intent(this, CancelAccountTipsActivity.class)));
        String vibrationKey = "msg_come_vibration" + AppContext.getLoginUser(this).getUserId();
        CompoundButton vibration = (CompoundButton) findViewById(R.id.sw_vibration);
        vibration.setChecked(PreferenceUtil.getBoolean(this, vibrationKey, false));
        vibration.setOnCheckedChangeListener((button, checked) -> PreferenceUtil.putBoolean(this, vibrationKey, checked));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitleBar();
        initRows();
    }
}
