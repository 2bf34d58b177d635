/*
 * Copies pictures and videos into a ChatApp folder under the shared Pictures directory and
 * broadcasts a media-scan request so the gallery indexes them. Local videos are copied on the
 * calling thread, pictures come through Glide's download cache inside an AsyncTask, and remote
 * videos stream on a new thread. Each path names the target after the last segment of its source
 * path or URL, and reports the outcome with a toast.
 */
package com.quadavia.im.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class MediaSaver {

    /**
     * Used for toasts, the media-scan broadcasts and Glide requests.
     */
    private Context context;

    public MediaSaver(Context context) {
        this.context = context;
    }

    /**
     * Called only by downloadToFile after a complete download, to show the success toast and ask
     * the media scanner to index the file.
     */
    private void notifyMediaScanner(String localPath) {
        ToastUtils.show(context, "视频已保存至Pictures/ChatApp");
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                         Uri.fromFile(new File(localPath))));
    }

    /**
     * 保存本地视频到相册
     * @param path 本地视频路径
     */
    public void saveLocalVideo(String path) {
        String videoPath = path;
        if (videoPath.startsWith("file://")) {
            videoPath = videoPath.substring("file://".length());
        }

        File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();

        AppLog.debugWithTag("HTTP", "pictureFolder.getPath():" + pictureFolder.getPath());
        File appDir = new File(pictureFolder, "ChatApp");
        // The mkdirs result is not checked here, and copyFile swallows the error that follows if
        // the folder is missing.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        File file = new File(appDir, fileName);
        File src = new File(videoPath);
        // The copy runs on the calling thread, so a large video blocks it until done. copyFile
        // reports no errors, so success is judged afterwards: the source must be a regular file
        // and the copy must match its byte length.
        copyFile(src, file);
        if (!src.isFile() || file.length() != src.length()) {
            ToastUtils.show(context, "保存失败");
            return;
        }

        ToastUtils.show(context, "视频已保存至Pictures/ChatApp");
        // 通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                         Uri.fromFile(new File(file.getPath()))));
    }

    public void savePictureFromUrl(String url) {
        new AsyncTask<Void, Integer, File>() {

            @Override
            protected File doInBackground(Void... params) {
                File f = null;
                try {
                    // 原始尺寸
                    int width = Integer.MIN_VALUE;
                    int height = Integer.MIN_VALUE;

                    // Integer.MIN_VALUE is Glide's original-size marker, so the file is fetched
                    // unscaled. get() blocks, which is why this runs in doInBackground.
                    f = Glide.with(context).load(url)
                         .downloadOnly(width, height)
                         .get();
                    File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();

                    AppLog.debugWithTag("HTTP", "pictureFolder.getPath():" + pictureFolder.getPath());
                    File appDir = new File(pictureFolder, "ChatApp");
                    if (!appDir.exists()) {
                        appDir.mkdirs();
                    }
                    // The target name is the URL text after its last slash, so two URLs ending in
                    // the same name overwrite each other's saved copy.
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    File file = new File(appDir, fileName);
                    copyFile(f, file);
                    // copyFile swallows errors, so a short copy is turned into an exception here
                    // to reach the failure path.
                    if (file.length() != f.length()) {
                        throw new IOException("copy incomplete");
                    }
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                     Uri.fromFile(new File(file.getPath()))));
                } catch (Exception e) {
                    AppLog.debug(e.getMessage());
                    // A null result is the only failure signal that onPostExecute checks. On
                    // success, f is Glide's cached file rather than the copy, and only its
                    // non-null value is used.
                    f = null;
                }

                return f;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(File f) {
                if (f == null) {
                    ToastUtils.show(context, "保存失败");
                    return;
                }
                ToastUtils.show(context, "图片已保存至Pictures/ChatApp");
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        }.execute();
    }

    /**
     * Exceptions are printed rather than thrown, and a partial dest can remain, so callers detect
     * failure by comparing lengths afterwards. FileOutputStream truncates an existing dest before
     * writing.
     */
    private void copyFile(File src, File dest) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int readLen;
            while ((readLen = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, readLen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭IO流
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存视频到相册
     * @param url
     */
    public void saveVideoFromUrl(String url) {
        if (StringUtils2.isEmpty(url)) return;
        File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();

        AppLog.debugWithTag("HTTP", "pictureFolder.getPath():" + pictureFolder.getPath());
        File appDir = new File(pictureFolder, "ChatApp");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        final File file = new File(appDir, fileName);
        // Existence is judged by file name alone, so any file already at that path counts as saved
        // and nothing is downloaded.
        if (file.exists()) {
            ToastUtils.show(context, "视频已保存在Pictures/ChatApp");
        } else {
            // The download runs on a plain thread and nothing is returned to the caller. The
            // outcome is reported only through toasts.
            new Thread(() -> downloadToFile(url, file.getPath())).start();
        }
    }

    private void downloadToFile(String url, String localPath) {
        InputStream inStream = null;
        OutputStream os = null;
        try {
            URL videoUrl = new URL(url);
            URLConnection conn = videoUrl.openConnection();
            inStream = conn.getInputStream();

            byte[] buffer = new byte[1024];
            int len = 0;
            os = new FileOutputStream(localPath);

            while ((len = inStream.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

            os.close();
            inStream.close();

            notifyMediaScanner(localPath);
        } catch (Exception e) {
            try { if (os != null) os.close(); } catch (IOException ignored) { }
            try { if (inStream != null) inStream.close(); } catch (IOException ignored) { }
            // Deleting the partial file keeps the exists check in saveVideoFromUrl from treating a
            // failed download as already saved.
            new File(localPath).delete();
            // A toast needs a Looper on the calling thread. This worker has none, so the
            // failure toast is posted to the main thread.
            new Handler(Looper.getMainLooper()).post(() -> ToastUtils.show(context, "下载失败"));
            e.printStackTrace();
        }
    }
}
