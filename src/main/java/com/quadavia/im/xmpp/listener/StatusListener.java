package com.quadavia.im.xmpp.listener;

/**
 * Receives status changes as plain int codes declared in this interface.
 */
public interface StatusListener {
	int STATE_ONE = 1;
	int STATE_TWO = 2;
	int STATE_THREE = 3;

	void onStatusChanged(int status);
}
