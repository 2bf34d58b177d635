/*
 * Takes one search text, classifies it as a phone number, a user id or a nickname, and starts
 * SearchResultActivity. It passes a one-entry query map under "params" and a readable label under
 * "condition". search does the classification and the launch, and isUserId holds the id rule.
 */
package com.quadavia.im.ui.meet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.util.NumberUtils;
import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;

import java.util.HashMap;

/**
 * 用户搜索界面
 */
public class UserSearchActivity extends BaseActivity {

    private TextView hintText;//提示
    private EditText keywordInput;//搜索关键字
    private Button searchButton;//搜索按钮


    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(view -> onBackPressed());

        ((TextView) findViewById(R.id.tv_title_center)).setText("用户搜索");
    }

    private void search() {
        String text = keywordInput.getText().toString().trim();
        if (StringUtils2.isTextEmpty(text)) {
            ToastUtils.show(context, "搜索内容不可为空");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        StringBuilder condition = new StringBuilder();
        // Checks run in order: 11 characters that NumberUtils.isNumeric accepts go to telephone,
        // then isUserId, then nickname for everything else. For example, 12345678901 is a phone
        // search, 20000 a user id, and 19999 and abc are nicknames.
        if (text.length() == 11 && NumberUtils.isNumeric(text)) {
            //按照手机号搜索
            params.put("telephone", text);
            condition.append("手机号：" + text);
        } else if (isUserId(text)) {
            params.put("userId", text);
            condition.append("真约号：" + text);
        } else {
            params.put("nickname", text);
            condition.append("昵称：" + text);
        }
        Intent intent = new Intent(context, SearchResultActivity.class);
        Bundle bParams = new Bundle();
        // The map travels as a Serializable extra and is read back with the same "params" key in
        // SearchResultActivity.
        bParams.putSerializable("params", params);
        intent.putExtras(bParams);
        intent.putExtra("condition", condition.toString());
        startActivity(intent);
    }

    /**
     * An id is numeric text of at most 10 characters whose value is at least 20000; the length cap
     * keeps Long.valueOf well inside the long range.
     */
    private boolean isUserId(String s) {
        if (!NumberUtils.isNumeric(s)) {
            return false;
        }
        if (s.length() > 10) {
            return false;
        }
        return Long.valueOf(s) >= 20000;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        initTitleBar();

        hintText = (TextView) findViewById(R.id.keyword_text);
        hintText.setText("真约号、昵称或手机号：");
        keywordInput = (EditText) findViewById(R.id.keyword_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        searchButton.setText("搜索");
        searchButton.setOnClickListener(view -> {
            search();
        });
    }
}
