/*
 * Callbacks a chat holder uses to pass clicks, long clicks, content actions and URLs to its host,
 * and to ask it for a bitmap.
 */
package com.quadavia.im.view.chatHolder;

import android.graphics.Bitmap;
import android.view.View;

import com.quadavia.im.bean.message.ChatMessage;

public interface ChatHolderListener {
    void onItemLongClick(View v, ChatHolder chatHolder, ChatMessage message);

    void onItemClick(View v, ChatHolder chatHolder, ChatMessage message);

    void onItemAction(ChatMessage message);

    Bitmap createBitmap(String token, int s, int s1);

    void onUrlAction(String url);
}
