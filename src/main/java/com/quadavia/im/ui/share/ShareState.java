package com.quadavia.im.ui.share;

/**
 * What the share and authorization screens keep while another app's request is handled: the
 * request's JSON, so that the screen opened again after a login can still read it.
 */
public class ShareState {

    /** An authorization request (AuthorizationActivity) is being handled. */
    public static boolean active;
    /** The JSON of the last authorization request. */
    public static String cachedContent;

    /** A share (ShareNearChatFriend) is being handled. */
    public static boolean sharing;
    /** The JSON of the last shared content. */
    public static String savedContent;

    private ShareState() {
    }
}
