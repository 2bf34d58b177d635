package com.quadavia.im.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Shares a link through the system share sheet: the text is the title, the description and the
 * url, one a line; the subject is the title; the picture, once downloaded, goes along as a file of
 * the app's FileProvider.
 */
public class ShareUtils {

    /**
     * @param imageUrl the picture of the shared page; when it cannot be had the text goes alone
     * @param isWebPage true for a page of the app's site (activity, web page), false for an
     *                  invitation; it only changes the title of the share sheet
     */
    public static void showShare(final Context context, String title, String description, String url, String imageUrl, final boolean isWebPage) {
        if (context == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        appendLine(text, title);
        appendLine(text, description);
        appendLine(text, url);

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (TextUtils.isEmpty(imageUrl)) {
            send(context, intent, isWebPage);
            return;
        }
        // The download is copied into the app's cache under the picture's own name.
        final File shared = new File(context.getCacheDir(), "share_" + Uri.parse(imageUrl).getLastPathSegment());
        Glide.with(context.getApplicationContext()).load(imageUrl).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File picture, GlideAnimation<? super File> animation) {
                try (BufferedSink sink = Okio.buffer(Okio.sink(shared)); Source source = Okio.source(picture)) {
                    sink.writeAll(source);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", shared));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                send(context, intent, isWebPage);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                send(context, intent, isWebPage);
            }
        });
    }

    private static void send(Context context, Intent intent, boolean isWebPage) {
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
