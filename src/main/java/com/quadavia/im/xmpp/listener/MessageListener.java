/*
 * Callback for incoming chat messages and server codes, plus three send-state constants.
 */
package com.quadavia.im.xmpp.listener;

import com.quadavia.im.bean.message.ChatMessage;

public interface MessageListener {
	int STATE_SENDING = 0;
	int STATE_SENT = 1;
	int STATE_FAILED = 2;

	boolean onChatMessage(String fromUserName, ChatMessage chatMessage, boolean offlineMsg);

	void onCodeReceived(int code, String msg);
}
