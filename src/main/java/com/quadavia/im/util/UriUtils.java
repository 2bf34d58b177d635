/*
 * Resolves a Uri to a path in up to three steps: a file Uri, or one without a scheme, gives its
 * own path; a content Uri is first looked up for its DATA column; when that gives nothing
 * readable, the content is copied into the cache directory. Any other scheme gives null. The
 * single instance keeps no state between calls.
 */
package com.quadavia.im.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri a picker returned into a readable file path. Use {@link #INSTANCE}.
 */
public final class UriUtils {

    /**
     * The only instance, since the constructor is private.
     */
    public static final UriUtils INSTANCE = new UriUtils();

    private UriUtils() {
    }

    /**
     * The file path of the Uri in data (a picked image), or null when the intent holds none or it
     * cannot be read. A content Uri with no file column is copied into the app's cache directory.
     */
    public String getPathFromIntent(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        return getPath(context, data.getData());
    }

    public String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme counts as a plain path, so "/sdcard/a.jpg" comes back unchanged.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = queryDataColumn(context, uri);
        // A path the provider reports but this app cannot read falls through to the copy rather
        // than being returned.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for; a query that throws or has no such column ends in
            // null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the column is absent.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // The name comes from the current time in milliseconds, so each call writes a new file
            // in the cache directory.
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The path is returned only after the whole stream has been copied; the streams are
            // closed in finally just after.
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // A failure while closing is ignored, and the path or null already chosen is still
            // returned.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
