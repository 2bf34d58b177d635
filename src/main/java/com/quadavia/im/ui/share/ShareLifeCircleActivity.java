package com.quadavia.im.ui.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quadavia.im.R;
import com.quadavia.im.bean.SKShareBean;
import com.quadavia.im.ui.base.BaseActivity;

/**
 * Sharing another app's content to the life circle (extra "extra_share_content", the JSON of an
 * SKShareBean). The app's configuration holds no address to publish to the life circle, so for
 * now the screen shows what would be shared and nothing else.
 */
public class ShareLifeCircleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_life_circle);
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.share_life_circle_title);

        String shareContent = getIntent().getStringExtra("extra_share_content");
        SKShareBean shareBean = TextUtils.isEmpty(shareContent) ? null : JSON.parseObject(shareContent, SKShareBean.class);
        TextView titleView = (TextView) findViewById(R.id.tv_share_title);
        TextView urlView = (TextView) findViewById(R.id.tv_share_url);
        if (shareBean == null) {
            titleView.setText(R.string.share_nothing);
            return;
        }
        titleView.setText(TextUtils.isEmpty(shareBean.getTitle()) ? shareBean.getAppName() : shareBean.getTitle());
        urlView.setText(shareBean.getUrl());
    }
}
