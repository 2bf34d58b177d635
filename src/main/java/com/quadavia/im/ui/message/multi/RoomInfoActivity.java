package com.quadavia.im.ui.message.multi;

import android.os.Bundle;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.BaseActivity;

/**
 * 群组信息
 * <p>
 * Opened with the extra "userId", the room's jid. For now it shows the room's name, as the
 * logged-in user's row of that room keeps it, and the jid; the members and the room's settings
 * come with the groups work.
 */
public class RoomInfoActivity extends BaseActivity {

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.room_info_title);
    }

    private void initViews() {
        String roomJid = getIntent().getStringExtra("userId");
        User self = AppContext.getSelf();
        Friend room = self == null ? null : FriendDao.getInstance().getFriend(self.getUserId(), roomJid);
        ((TextView) findViewById(R.id.tv_room_name)).setText(room == null ? null : room.getShowName());
        ((TextView) findViewById(R.id.tv_room_jid)).setText(roomJid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_info);
        initTitleBar();
        initViews();
    }
}
