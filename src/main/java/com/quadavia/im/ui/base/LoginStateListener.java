package com.quadavia.im.ui.base;

/**
 * Told when the logged-in user or the session changes.
 */
public interface LoginStateListener {
    void onLoginStateChanged();
}
