package com.quadavia.im.view.chatHolder;

import android.view.View;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.util.EmojiTextFormatter;
import com.quadavia.im.util.PreferenceUtil;

/**
 * Text row. A message of a type without a row of its own shows a "not supported" line instead of
 * its content. The text size is 15 plus the font_size preference.
 */
class TextChatHolder extends ChatHolder {

    TextView textView;

    @Override
    protected void initContentViews(View view) {
        textView = (TextView) view.findViewById(R.id.chat_text);
        warpView = view.findViewById(R.id.chat_warp_view);
        textView.setTextSize(15 + PreferenceUtil.getInt(context, "font_size"));
    }

    @Override
    protected void bindContent(ChatMessage message) {
        if (message.getType() == ChatMessage.TYPE_TEXT) {
            textView.setText(EmojiTextFormatter.format(message.getContent(), false));
        } else {
            textView.setText(R.string.chat_unsupported_message);
        }
    }

    @Override
    protected void onContentClick(View v) {
    }

    @Override
    protected int getLayoutRes(boolean isFromSelf) {
        return isFromSelf ? R.layout.chat_from_item_text : R.layout.chat_to_item_text;
    }
}
