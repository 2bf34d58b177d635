/*
 * Connection-state callback and its three state codes, numbered one to three.
 */
package com.quadavia.im.xmpp.listener;

public interface StatusListener {
	int STATE_CONNECTING = 1;
	int STATE_AUTHENTICATED = 2;
	int STATE_DISCONNECTED = 3;

	void onStatusChanged(int status);
}
