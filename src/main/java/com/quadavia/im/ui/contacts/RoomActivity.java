package com.quadavia.im.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;

/**
 * 我的群组
 * <p>
 * The Me tab's group entry opens it through {@link #start(Context)}. For now it is the title bar
 * and an empty list, which shows its empty text; the rows (the user's group chats) come with the
 * groups work.
 */
public class RoomActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, RoomActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.my_groups);
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.tv_empty));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        initTitleBar();
        initViews();
    }
}
