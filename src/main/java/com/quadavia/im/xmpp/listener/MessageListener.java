package com.quadavia.im.xmpp.listener;

import com.quadavia.im.bean.message.ChatMessage;

public interface MessageListener {
	int KIND_ZERO = 0;
	int KIND_ONE = 1;
	int KIND_TWO = 2;

	/**
	 * offlineMsg flags messages delivered while offline. The boolean result goes back to the
	 * caller.
	 */
	boolean onChatMessage(String fromUserName, ChatMessage chatMessage, boolean offlineMsg);

	void onCodeReceived(int code, String msg);
}
