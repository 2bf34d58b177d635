package com.quadavia.im.xmpp;

/**
 * The state of the XMPP connection that CoreService keeps, read by the screens: 0 and 1 count as
 * connecting, 2 as online, anything else as offline. state and connectionState always hold the
 * same value.
 */
public class XmppState {
    /** No connection started yet in this run, or stopped at logout. */
    public static final int NOT_STARTED = 0;
    /** Connecting and logging in. */
    public static final int CONNECTING = 1;
    /** Logged in: messages can be sent. */
    public static final int AUTHENTICATED = 2;
    /** The connection failed or was lost; CoreService tries again. */
    public static final int DISCONNECTED = 3;

    public static volatile int state = NOT_STARTED;

    public static volatile int connectionState = NOT_STARTED;

    static void set(int newState) {
        state = newState;
        connectionState = newState;
    }
}
