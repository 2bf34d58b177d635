/*
 * Reads the shared content's JSON from the intent and shows its title, or the app's name when the
 * title is empty, with its address. It then wires the right-hand menu button to publish.
 * Publishing joins the typed words, the shown title and the address into one text and posts it,
 * with the image address, to the configured publish URL. On a successful result it shows a toast
 * and closes the screen. When the content is absent, only a notice is shown and there is no
 * publish action.
 */
package com.quadavia.im.ui.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quadavia.im.R;
import com.quadavia.im.bean.SKShareBean;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;
import okhttp3.Call;

/**
 * Sharing another app's content to the life circle (extra "extra_share_content", the JSON of an
 * SKShareBean): 发布 publishes the user's words with the shared link (its title and address, one a
 * line) and its picture as a post of the user's own (circlePublishUrl), shown in 我的动态.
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
        // An empty or missing extra gives a null bean without parsing; a non-empty one is parsed
        // as an SKShareBean.
        SKShareBean shareBean = TextUtils.isEmpty(shareContent) ? null : JSON.parseObject(shareContent, SKShareBean.class);
        TextView titleView = (TextView) findViewById(R.id.tv_share_title);
        TextView urlView = (TextView) findViewById(R.id.tv_share_url);
        // Returning here leaves the publish button without a listener, so nothing can be posted
        // when there is no content.
        if (shareBean == null) {
            titleView.setText(R.string.share_nothing);
            return;
        }
        titleView.setText(TextUtils.isEmpty(shareBean.getTitle()) ? shareBean.getAppName() : shareBean.getTitle());
        urlView.setText(shareBean.getUrl());
        findViewById(R.id.tv_menu_right).setOnClickListener(v -> {
            // ClickThrottle drops a tap it judges a duplicate, so a quick double tap posts only
            // once.
            if (!ClickThrottle.isDuplicateCall()) {
                // The title is read back from the label, so it is the app's name when the content
                // has no title.
                publish(shareBean, titleView.getText().toString());
            }
        });
    }

    private void publish(SKShareBean shareBean, String title) {
        StringBuilder text = new StringBuilder(((EditText) findViewById(R.id.et_share_words)).getText().toString().trim());
        // A newline goes in only after text already present: words "hi", title "T" and address "u"
        // give "hi\nT\nu", and empty words give "T\nu".
        for (String line : new String[]{title, shareBean.getUrl()}) {
            if (!TextUtils.isEmpty(line)) {
                text.append(text.length() > 0 ? "\n" : "").append(line);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("text", text.toString());
        // The images field is sent only when the content has a picture address.
        if (!TextUtils.isEmpty(shareBean.getImageUrl())) {
            params.put("images", shareBean.getImageUrl());
        }
        HttpClient.post().url(AppContext.getConfig().circlePublishUrl).params(params).build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetworkError(ShareLifeCircleActivity.this);
                    }

                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        // checkResult judges success from the response; only then is the toast
                        // shown and the screen closed, otherwise it stays open.
                        if (CountableData.checkResult(ShareLifeCircleActivity.this, response)) {
                            ToastUtils.showToast(ShareLifeCircleActivity.this, getString(R.string.share_published));
                            finish();
                        }
                    }
                });
    }
}
