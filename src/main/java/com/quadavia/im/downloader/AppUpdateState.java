package com.quadavia.im.downloader;

/**
 * Whether a newer app version than the installed one is known. The first commit holds no code that
 * checks for updates, so nothing sets this yet and it stays false; the Me tab reads it to show its
 * "new version" badge.
 */
public class AppUpdateState {
    public static volatile boolean hasNewVersion;
}
