/*
 * Looks up one stored message by the logged-in user, the conversation from the intent and a packet
 * id, and reads its content as a JSON array of strings. Each string is built into a ChatMessage,
 * and the resulting list goes to a ListView through HistoryAdapter. The title comes from the same
 * stored message, so the lookup runs once and feeds both the title and the list.
 */
package com.quadavia.im.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quadavia.im.R;
import com.quadavia.im.adapter.BaseListAdapter;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.EmojiTextFormatter;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录
 * <p>
 * The messages of a merged chat history message, opened with the extras "userId" (its
 * conversation) and "msg_id" (its packet id). The history's objectId is the title; each of the
 * messages (the JSON texts of its content) shows its sender, time and text. A message that is not
 * stored, or holds no list, shows nothing.
 */
public class ChatHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        // A null here, from a missing login, a missing extra or no stored match, leads to the
        // fallback title and an empty list, never to closing the screen.
        ChatMessage history = findHistory();
        TextView titleView = (TextView) findViewById(R.id.tv_title_center);
        if (history != null && !TextUtils.isEmpty(history.getObjectId())) {
            titleView.setText(history.getObjectId());
        } else {
            titleView.setText(R.string.chat_history_title);
        }

        List<ChatMessage> messages = new ArrayList<>();
        if (history != null) {
            // Any RuntimeException from parsing is caught so the screen still opens. If one
            // element fails partway through, the messages built before it stay in the list and are
            // shown.
            try {
                // The content is expected to be an array of strings, each itself the JSON text of
                // one message, hence the two parsing steps.
                List<String> list = JSON.parseArray(history.getContent(), String.class);
                if (list != null) {
                    for (String json : list) {
                        messages.add(new ChatMessage(json));
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        ListView listView = (ListView) findViewById(R.id.list_view);
        HistoryAdapter adapter = new HistoryAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItems(messages);
    }

    private ChatMessage findHistory() {
        User self = AppContext.getSelf();
        String conversationId = getIntent().getStringExtra("userId");
        String packetId = getIntent().getStringExtra("msg_id");
        // All three values are needed for the lookup, so any one of them being null ends it early.
        if (self == null || conversationId == null || packetId == null) {
            return null;
        }
        return ChatMessageManager.getInstance().findMessage(self.getUserId(), conversationId, packetId);
    }

    /**
     * The rows of item_chat_history: sender and time, then the text.
     */
    private static class HistoryAdapter extends BaseListAdapter<ChatMessage> {

        HistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is recycled. Every field is set again below,
            // so nothing from a reused row's earlier message stays visible.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chat_history, parent, false);
            }
            TextView nameView = ViewCache.findViewCached(convertView, R.id.nick_name_tv);
            TextView timeView = ViewCache.findViewCached(convertView, R.id.time_tv);
            TextView contentView = ViewCache.findViewCached(convertView, R.id.content_tv);
            ChatMessage message = items.get(position);
            nameView.setText(message.getFromUserName());
            timeView.setText(TimeUtil.formatTime(context, message.getTimeSend()));
            // Only text messages show their content. Every other type, such as image or voice,
            // shows a fixed placeholder string instead.
            if (message.getType() == ChatMessage.TYPE_TEXT) {
                contentView.setText(EmojiTextFormatter.format(StringUtils2.formatText(message.getContent()), false));
            } else {
                contentView.setText(R.string.chat_unsupported_message);
            }
            return convertView;
        }
    }
}
