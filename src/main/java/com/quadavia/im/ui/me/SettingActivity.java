package com.quadavia.im.ui.me;

import android.os.Bundle;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;

/**
 * 设置
 * <p>
 * The first commit holds no code for this screen; only the Me tab's setting row opens it. For now
 * it is a title bar with the screen's name and nothing else.
 */
public class SettingActivity extends BaseActivity {

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitleBar();
    }
}
