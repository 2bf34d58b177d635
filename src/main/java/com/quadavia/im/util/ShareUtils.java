package com.quadavia.im.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a link through the system share sheet: the text is the title, the description and the
 * url, one a line; the subject is the title.
 */
public class ShareUtils {

    /**
     * @param imageUrl the picture of the shared page; the plain-text share sheet does not carry it
     * @param isWebPage true for a page of the app's site (activity, web page), false for an
     *                  invitation; it only changes the title of the share sheet
     */
    public static void showShare(Context context, String title, String description, String url, String imageUrl, boolean isWebPage) {
        if (context == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        appendLine(text, title);
        appendLine(text, description);
        appendLine(text, url);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(intent, isWebPage ? "分享网页" : "邀请好友");
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, "没有可用的分享方式");
        }
    }

    private static void appendLine(StringBuilder text, String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(line);
    }
}
