/*
 * Shows a message that bundles earlier chat messages: the object id becomes the title and up to
 * three entries from the JSON content become previews. Tapping it opens the full history screen,
 * and it opts into auto-marking so bindSender marks incoming ones read.
 */
package com.quadavia.im.view.chatHolder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quadavia.im.R;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.ui.message.ChatHistoryActivity;
import com.quadavia.im.util.EmojiTextFormatter;
import com.quadavia.im.util.StringUtils2;

import java.util.List;

class HistoryChatHolder extends ChatHolder {
    TextView titleView;
    TextView historyView1;
    TextView historyView2;
    TextView historyView3;

    @Override
    public void bindContent(ChatMessage message) {
        titleView.setText(message.getObjectId());
        String json = message.getContent();

        // All three previews are hidden first so a reused row with fewer entries does not keep old
        // text.
        historyView1.setVisibility(View.GONE);
        historyView2.setVisibility(View.GONE);
        historyView3.setVisibility(View.GONE);
        // Content must be a JSON array of strings, each one a serialized ChatMessage; for example,
        // two entries fill the first two previews and the third stays hidden.
        List<String> list = JSON.parseArray(json, String.class);
        for (int i = 0; i<3; i++){
            if (i < list.size()) {
                ChatMessage chatMessage = new ChatMessage(list.get(i));
                if (i == 0){
                    setHistoryText(historyView1, chatMessage);
                } else if (i == 1){
                    setHistoryText(historyView2, chatMessage);
                } else if (i == 2){
                    setHistoryText(historyView3, chatMessage);
                }
            }
        }
    }

    @Override
    public void initContentViews(View view) {
        titleView = (TextView)view.findViewById(R.id.tv_history_title);
        historyView1 = (TextView)view.findViewById(R.id.chat_history_tv1);
        historyView2 = (TextView)view.findViewById(R.id.chat_history_tv2);
        historyView3 = (TextView)view.findViewById(R.id.chat_history_tv3);
        warpView = view.findViewById(R.id.chat_warp_view);
    }

    @Override
    protected void onContentClick(View v) {
        Intent intent = new Intent(context, ChatHistoryActivity.class);
        // The history screen gets the conversation id and this message's packet id.
        intent.putExtra("userId", conversationId);
        intent.putExtra("msg_id", message.getPacketId());
        context.startActivity(intent);
    }

    private void setHistoryText(TextView textView, ChatMessage historyMessage) {
        String content = StringUtils2.getMessageText(historyMessage);

        content = StringUtils2.formatText(content);
        // Line breaks are widened to \r\n before emoji formatting so each preview keeps its line
        // breaks.
        content = content.replaceAll("\n", "\r\n");
        CharSequence contentText = EmojiTextFormatter.format(content, true);
        textView.setVisibility(View.VISIBLE);
        textView.setText(contentText);
    }

    @Override
    public boolean autoMarkRead() {
        return true;
    }

    @Override
    public int getLayoutRes(boolean isFromSelf) {
        // Self-sent rows use the "from" layout and received rows the "to" layout.
        return isFromSelf ? R.layout.chat_from_item_history : R.layout.chat_to_item_history;
    }

}
