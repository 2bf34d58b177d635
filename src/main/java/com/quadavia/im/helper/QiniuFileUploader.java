/*
 * Uploads chat message files to Qiniu and provides MD5 and hex helpers. It holds one shared Qiniu
 * UploadManager, built when the class loads, and one shared MD5 MessageDigest. checkAndUpload
 * hashes the message's file, picks a validity time from the friend record, registers the upload
 * with UploadTaskManager and asks the check URL whether an upload is needed. It then either reuses
 * the returned URL or calls uploadToQiniu, which posts progress events while sending. Every
 * outcome after registration removes the task and calls the listener. Successful outcomes also
 * record the upload status, cache the URL against the local path and put the URL into the message.
 * Failures reach the listener through UiThreadUtil.runOnUiThread, while onSuccess is called on
 * whatever thread delivers the result.
 */
package com.quadavia.im.helper;

import com.facebook.react.bridge.UiThreadUtil;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.quadavia.im.AppHelper;
import com.quadavia.im.MyApplication;
import com.quadavia.im.bean.QNCheck;
import com.quadavia.im.bean.UploadingFile;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.event.EventUploadFileRate;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.db.dao.UploadTaskManager;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.log.AppLog;
import com.quadavia.im.util.UploadCache;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class QiniuFileUploader {
    /**
     * Built only by initUploadManager. FileUploadHelper in the same package also uploads through
     * it.
     */
    protected static UploadManager uploadManager;
    /**
     * Index n gives the lowercase hex character for the 4-bit value n.
     */
    protected static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Stays null if the MD5 algorithm is unavailable. Every hash method here shares this one
     * instance.
     */
    protected static MessageDigest messageDigest = null;

    static {
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.err.println("MD5FileUtil messagedigest初始化失败");
            e.printStackTrace();
        }
        // Nothing else sets up the shared upload manager, so it is made when this class loads,
        // before any upload can reach it.
        new QiniuFileUploader().initUploadManager();

    }

    public void initUploadManager() {
        // Files above putThreshhold (1024 * 1024 = 1048576 bytes) are sent in chunks of 512 * 1024
        // = 524288 bytes. Smaller files go in one request. The connect timeout is 10 seconds.
        Configuration config =
                new Configuration.Builder()
                .chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10)
                .useHttps(true) // 是否使用https上传域名
                .responseTimeout(60) // 服务器响应超时
                .build();
        uploadManager = new UploadManager(config);
    }

    /**
     * digest() returns the hash and resets the instance, so each call starts from an empty state.
     */
    public static String md5Bytes(byte[] bytes) {
        messageDigest.update(bytes);
        return bytesToHex(messageDigest.digest());
    }

    /**
     * 上传前的文件检查
     *
     * @param accessToken access_token
     * @param cid         用户ID
     * @param toUserId    聊天对象ID
     */
    public static void checkAndUpload(final String accessToken, final String cid,
                                      final String toUserId, final ChatMessage messageMessage,
                                      final UploadEngine.UploadListener uploadCallback) {
        // A missing file only logs and returns. No task is registered and the listener is not
        // called.
        File file = new File(messageMessage.getFilePath());
        if(!file.exists()) {
            AppLog.debug("");
            return;
        }
        String mC;
        try {
            mC = md5File(file);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.debug("");
            // Listener failures are posted to the UI thread.
            UiThreadUtil.runOnUiThread(() -> uploadCallback.onFailure(toUserId, messageMessage));
            return;
        }
        // The validity time is the friend's chat record timeout when a friend record exists,
        // otherwise "7".
        Friend friend = FriendDao.getInstance().getFriend(cid, toUserId);
        String validTime = "7";
        if (friend != null) {
            validTime = String.valueOf(friend.getChatRecordTimeOut());
        }
        // Registered before the check request. Each later outcome removes it again by user id and
        // packet id.
        UploadingFile uploadingFile = new UploadingFile();
        uploadingFile.setUserId(cid);
        uploadingFile.setToUserId(messageMessage.getToUserId());
        uploadingFile.setMsgId(messageMessage.getPacketId());
        UploadTaskManager.getInstance().addUploadingFile(uploadingFile);


        Map<String,String> params = new HashMap<>();
        params.put("access_token", accessToken);
        // The hash, name and size let the server detect a file it already stores.
        params.put("", mC);
        params.put("name", file.getName());
        params.put("fileSize", "" + file.length());
        params.put("validTime", validTime);

        HttpClient.newRequest()
                .url(AppContext.getInstance(MyApplication.getAppContext()).qnCheckUrl)
                .params(params).build().execute(
                new JsonCallback<QNCheck>(QNCheck.class) {
            @Override
            public void onResponse(ApiResponse<QNCheck> response) {
                if (response.getCode() == 1) {
                    // The server needs the file. The returned path becomes the storage key, and
                    // the returned URL is what the message will carry.
                    if(response.getData().isNeedUpload()) {
                        QNCheck qnCheck = response.getData();
                        uploadToQiniu(cid, toUserId, messageMessage, uploadCallback, file,
                                qnCheck.getPath(), qnCheck.getUrl(), qnCheck.getUploadToken());
                    } else {
                        // No upload is needed, so the task ends here and the server's URL is used
                        // as is.
                        UploadTaskManager.getInstance().
                                removeUploadingFile(cid, messageMessage.getPacketId());
                        String url = response.getData().getUrl();

                        // An empty URL marks the message as not uploaded.
                        if (StringUtils2.isEmpty(url)) {
                            UiThreadUtil.runOnUiThread(() ->
                                    uploadCallback.onFailure(toUserId, messageMessage));
                            ChatMessageManager.getInstance().updateUploadStatus(cid, toUserId,
                                    messageMessage.get_id(), false, url);
                        } else {
                            // Maps the remote URL to the local path, then stores the URL as the
                            // message content and marks it uploaded.
                            UploadCache.saveCache(MyApplication.getAppContext(),
                                    url, messageMessage.getFilePath());
                            ChatMessageManager.getInstance().updateUploadStatus(cid, toUserId,
                                    messageMessage.get_id(), true, url);
                            messageMessage.setContent(url);
                            messageMessage.setUpload(true);
                            uploadCallback.onSuccess(toUserId, messageMessage);
                        }
                    }
                } else {
                    // Any non-1 response code ends the task and fails.
                    UploadTaskManager.getInstance().removeUploadingFile(cid, messageMessage.getPacketId());
                    UiThreadUtil.runOnUiThread(() -> uploadCallback.onFailure(toUserId, messageMessage));
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                UploadTaskManager.getInstance().removeUploadingFile(cid, messageMessage.getPacketId());
                UiThreadUtil.runOnUiThread(() -> uploadCallback.onFailure(toUserId, messageMessage));
            }
        });

    }

    private static void uploadToQiniu(final String cid, final String toUserId, final ChatMessage messageMessage,
                                      final UploadEngine.UploadListener uploadCallback, File file,
                                      String key, String url, String upToken) {
        uploadManager.put(file, key, upToken, (s, responseInfo, jsonObject) -> {
            // Removed before the result is checked, so success and failure both clear the task.
            UploadTaskManager.getInstance().removeUploadingFile(cid, messageMessage.getPacketId());
            if (responseInfo.isOK()) {
                // A successful upload with an empty URL from the check response still fails the
                // message.
                if (StringUtils2.isEmpty(url)) {
                    UiThreadUtil.runOnUiThread(() -> uploadCallback.onFailure(toUserId, messageMessage));
                    ChatMessageManager.getInstance().updateUploadStatus(cid, toUserId, messageMessage.get_id(),
                            false, url);
                } else {
                    UploadCache.saveCache(MyApplication.getAppContext(), url, messageMessage.getFilePath());
                    ChatMessageManager.getInstance().updateUploadStatus(cid, toUserId, messageMessage.get_id(),
                            true, url);
                    messageMessage.setContent(url);
                    messageMessage.setUpload(true);
                    uploadCallback.onSuccess(toUserId, messageMessage);
                }
            } else {
                AppLog.debug("QN info.error:" + responseInfo.error);
                // Reports the failure together with the file path and the SDK's error text.
                AppHelper.reportError("" + messageMessage.getFilePath() + "", new Throwable(responseInfo.error));
                UiThreadUtil.runOnUiThread(() -> uploadCallback.onFailure(toUserId, messageMessage));
            }
        }, new UploadOptions(null, null, false,
                (key1, percent) -> {
            // The SDK reports progress from 0.0 to 1.0, and the cast truncates. For example, 0.375
            // × 100 gives 37.
            int j = (int) (percent * 100);
            // Progress goes out on the EventBus, keyed by packet id, and is also stored on the
            // message record.
            EventBus.getDefault().post(new EventUploadFileRate(messageMessage.getPacketId(), j));
            ChatMessageManager.getInstance().updateUploadProgress(
                    cid, toUserId, messageMessage.get_id(), j);
        }, null));
    }


    /**
     * Maps the whole file read-only and feeds it to the shared digest in one update. The stream is
     * closed by try-with-resources.
     */
    public static String md5File(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            FileChannel ch = in.getChannel();
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            messageDigest.update(byteBuffer);
            return bytesToHex(messageDigest.digest());
        }
    }

    /**
     * getBytes() uses the platform default charset, so the hash depends on that encoding.
     */
    public static String md5String(String s) {
        return md5Bytes(s.getBytes());
    }


    /**
     * Two hex characters per byte, so a 16-byte MD5 digest becomes 32 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    /**
     * Encodes count bytes from start. The buffer is pre-sized to two characters per byte.
     */
    private static String bytesToHexRange(byte[] bytes, int start, int count) {
        StringBuffer buf = new StringBuffer(count * 2);

        int end = count + start;
        for (int i = start; i < end; i++) {
            // Masking works on the int-promoted byte, so negative bytes still give indices 0 to
            // 15. For example, byte 0xAB gives (0xAB & 0xf0) >> 4 = 10, 'a', and 0xAB & 0xf = 11,
            // 'b'.
            buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
            buf.append(hexDigits[bytes[i] & 0xf]);
        }
        return buf.toString();
    }
}
