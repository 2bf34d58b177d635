package com.quadavia.im.ui.circle;

import android.os.Bundle;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;

/**
 * 我的动态
 * <p>
 * The first commit holds no code for this screen; only the Me tab's moments row opens it, with the
 * extra circle_type=1 (the user's own moments), which nothing reads yet. For now it is a title bar
 * with the screen's name and nothing else.
 */
public class BusinessCircleActivity extends BaseActivity {

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.my_moments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_circle);
        initTitleBar();
    }
}
