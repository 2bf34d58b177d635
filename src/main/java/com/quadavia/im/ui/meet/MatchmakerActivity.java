/*
 * Offers two tappable images, each tied to a fixed chat id. A tap sends a greeting about another
 * user to that chat and then opens the chat. start puts the target's nickname and id into the
 * intent. onCreate hides the action bar, sets the title, sizes the images from the screen width
 * and wires the clicks. On a tap, sendGreeting reads those extras, uses isAlreadySent to check
 * recent local messages so the same target is not sent twice, and sends through MessageSender; the
 * activity then opens the chat and finishes.
 */
package com.quadavia.im.ui.meet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.helper.MessageSender;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.TimeUtil;

import java.util.List;

/**
 * 媒婆
 *
 */

public class MatchmakerActivity extends BaseActivity {
    /**
     * The two tappable images. initViews sets their height and setupClickListeners binds each one
     * to its own fixed chat id.
     */
    private ImageView zyImage,xlxImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_matchmaker);
        setupActionBar();
        initViews();
        setupClickListeners();
    }

    /**
     * 设置标题栏
     */
    private void setupActionBar() {
        getSupportActionBar().hide();

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        TextView tvTitleCenter = findViewById(R.id.tv_title_center);
        tvTitleCenter.setText("约见");
    }

    private void initViews() {
        zyImage = findViewById(R.id.iv_zy);
        xlxImage = findViewById(R.id.iv_xlx);
        // Width available between the side margins: screen width minus twice the activity
        // horizontal margin. For example, 1080 px minus 2 × 32 px gives 1016 px.
        int w = getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) * 2;
        // Height keeps a width-to-height ratio of 1.66, truncated to whole pixels: 1016 / 1.66 ≈
        // 612.05, so 612 px. The casts below require both images to sit in a LinearLayout.
        int height =(int)(w/1.66);
        ((LinearLayout.LayoutParams) zyImage.getLayoutParams()).height =height;
        ((LinearLayout.LayoutParams) xlxImage.getLayoutParams()).height =height;
    }

    /**
     * 设置点击监听
     */
    private void setupClickListeners() {
        // Read once, when the listeners are set. Each click opens the chat and finishes this
        // screen even when sendGreeting sent nothing.
        String currentUserId=currentUser.getSelf().getUserId();
        zyImage.setOnClickListener(v -> {
            sendGreeting("14000");
            FriendManager.getInstance().openChatWithUser(currentUserId,"14000");
            finish();
        });
        xlxImage.setOnClickListener(v -> {
            sendGreeting("13000");
            FriendManager.getInstance().openChatWithUser(currentUserId,"13000");
            finish();
        });
    }

    private void sendGreeting(String friendId) {
        String targetNickname=getIntent().getStringExtra("targetNickname");
        String targetUserId=getIntent().getStringExtra("targetUserId");
        // The duplicate check runs before the empty check. A null targetUserId never matches in
        // isAlreadySent, so it reaches the empty check and stops there.
        if (isAlreadySent(friendId,targetUserId)){return;}
        if (StringUtils2.isEmpty(targetNickname)||StringUtils2.isEmpty(targetUserId)){return;}
        MessageSender sender = new MessageSender(context, currentUser);
        sender.sendMessageToUserId(friendId,targetNickname,targetUserId);
    }
    /**
     * Returns true when any local message returned by queryMessages carries objectId; the query
     * uses the current user, friendUserId, the current time and a count of 5. Messages with a null
     * object id are skipped, and a query that yields no messages counts as not sent.
     */
    private boolean isAlreadySent(String friendUserId,String objectId) {
        //获取本地消息记录
        List<ChatMessage> messages = ChatMessageManager.getInstance().queryMessages(currentUser.getSelf().getUserId(), friendUserId, TimeUtil.getCurrentTime(), 5);
        if (StringUtils2.isEmptyList(messages)) {
            return false;
        }
        for (ChatMessage chatMessage : messages) {
            if (chatMessage.getObjectId()!=null&&chatMessage.getObjectId().equals(objectId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens this screen for the profile being viewed (entry: the user profile, UserInfoActivity);
     * the two extras name the person the greeting to the matchmaker is about.
     */
    public static void start(Context context, String targetNickname, String targetUserId) {
        Intent intent = new Intent(context, MatchmakerActivity.class);
        intent.putExtra("targetNickname", targetNickname);
        intent.putExtra("targetUserId", targetUserId);
        context.startActivity(intent);
    }

}
