package com.quadavia.im.ui.me;

import android.os.Bundle;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.db.I18n;
import com.quadavia.im.ui.base.BaseActivity;

/**
 * 我的收藏
 * <p>
 * The first commit holds no code for this screen; only the Me tab's collection row opens it. For
 * now it is a title bar with the screen's name and nothing else.
 */
public class MyCollection extends BaseActivity {

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // The same keyed text as the Me tab's row.
        ((TextView) findViewById(R.id.tv_title_center)).setText(I18n.getString("JX_MyCollection"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        initTitleBar();
    }
}
