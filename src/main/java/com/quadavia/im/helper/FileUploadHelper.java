/*
 * Uploads a local file and hands the caller either a URL or a bare failure through UploadCallback.
 * There are two routes. uploadFileP1 and uploadFileO1 send the file and access token as one
 * multipart POST and read the URL from the JSON reply. uploadFile and checkAndUploadFile first
 * send the file's MD5 hash, name and size to a check URL, which either returns an existing URL or
 * a storage path, URL and token. With the latter, putToQiniu sends the file through
 * QiniuFileUploader's shared upload manager. The context is cast to Activity for the loading
 * dialog, so callers must pass an Activity.
 */
package com.quadavia.im.helper;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.quadavia.im.MyApplication;
import com.quadavia.im.bean.QNCheck;
import com.quadavia.im.bean.UploadFileBean;
import com.quadavia.im.model.VerifyResult;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.log.AppLog;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.apache.http.Header;

public class FileUploadHelper {

    /**
     * Reads the access token and the uploadUrlP address from appContext and delegates to
     * uploadViaHttp.
     */
    public static void uploadFileP1(Context context, AppContext appContext, File file, UploadCallback uploadCallback) {
        uploadViaHttp(context, appContext.getSession().accessToken, appContext.getUrls().uploadUrlP, file, uploadCallback);
    }

    /**
     * Same as uploadFileP1 but posts to the uploadUrlO address.
     */
    public static void uploadFileO1(Context context, AppContext appContext, File file, UploadCallback uploadCallback) {
        uploadViaHttp(context, appContext.getSession().accessToken, appContext.getUrls().uploadUrlO, file, uploadCallback);
    }

    /**
     * Always passes true for showDia, so the Qiniu completion dismisses the loading dialog even
     * when checkAndUploadFile was called with showDia false.
     */
    private static void uploadToQiniu(File file, String key, String url, String upToken, UploadCallback uploadCallback) {
        putToQiniu(file, key, url, upToken, uploadCallback, true);
    }

    private static void uploadViaHttp(Context context, String at, String url, File file, final UploadCallback uploadCallback) {
        // A missing file fails before any dialog is shown, so nothing has to be dismissed on this
        // path.
        if (!file.exists()) {
            AppLog.debugWithTag("HTTP", "");
            uploadCallback.onFailure();
            return;
        }
        //显示进度框
        DialogHelper.showLoading((Activity) context, "");
        // Multipart form with the token as a text field and the file as a file part.
        RequestParams params = new RequestParams();
        params.put("access_token", at);
        try {
            params.put("file", file);
        } catch (FileNotFoundException e) {
            uploadCallback.onFailure();
            e.printStackTrace();
        }
        new com.loopj.android.http.AsyncHttpClient().post(url, params,
                new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        //关闭进度显示
                        DialogHelper.dismissProgressDialog();

                        // Set only when onSuccess has been delivered. A non-200 status, an
                        // unparseable body or any result code other than 1 leaves it false and
                        // ends in the toast and onFailure below.
                        boolean isSuc = false;
                        UploadFileBean result = null;
                        if (statusCode == 200) {
                            try {
                                String rsp = new String(response);
                                // Parse errors are swallowed and leave result null, which the
                                // checks below treat as a failure.
                                result = com.alibaba.fastjson.JSON.parseObject(rsp, UploadFileBean.class);
                                AppLog.debugWithTag("HTTP", "result :" + result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Result code 1 is success, and the URL comes from the first element
                            // of the returned data list.
                            if (result != null && result.getResultCode() == 1) {
                                AppLog.debugWithTag("HTTP", "Url :" + result.getData().get(0).getUrl());
                                uploadCallback.onSuccess(result.getData().get(0).getUrl());
                                isSuc = true;
                            } else {
                                // For these two codes the user is logged out and the server's
                                // message is toasted, and the callback still receives onFailure
                                // through the isSuc check.
                                if (result != null && result.getResultCode() == 1030101) {
                                    LoginHelper.logout(context);
                                    VerifyResult.showResultToast(context, result);
                                } else if (result != null && result.getResultCode() == 1030102) {
                                    LoginHelper.logout(context);
                                    VerifyResult.showResultToast(context, result);
                                }
                            }
                        }
                        if (!isSuc) {
                            ToastUtils.showToast(context, "");
                            uploadCallback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        //关闭进度显示
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showToast(context, "");
                        uploadCallback.onFailure();
                    }
                });
    }

    /**
     * 上传文件入口
     */
    public static void uploadFile(Context context, String at, File file, UploadCallback
            uploadCallback) {
        // Always shows the loading dialog.
        checkAndUploadFile(context, at, file, uploadCallback, true);
    }

    /**
     * 上传前的文件检查
     *
     * @param at             access_token
     * @param fi             文件地址
     * @param uploadCallback 上传结过回调
     * @param showDia        是否显示等待框
     */
    public static void checkAndUploadFile(final Context context, String at,
                                          final File fi, final UploadCallback uploadCallback, final boolean showDia) {
        // Checked before the dialog is shown, so failing here needs no dismissal.
        if (!fi.exists()) {
            AppLog.debugWithTag("HTTP", "");
            uploadCallback.onFailure();
            return;
        }
        if (showDia) {
            DialogHelper.showLoading((Activity) context, "");
        }

        String mC;
        try {
            // Hashing reads the whole file. On an I/O error the dialog is closed before reporting
            // failure.
            mC = QiniuFileUploader.md5File(fi);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.debug("");
            if (showDia) {
                DialogHelper.dismissProgressDialog();
            }
            uploadCallback.onFailure();
            return;
        }


        // The server gets the hash, name and size so it can tell whether the same file is already
        // stored.
        Map<String,String> params = new HashMap<>();
        params.put("access_token", at);
        params.put("", mC);
        params.put("name", fi.getName());
        params.put("fileSize", "" + fi.length());
        // "-1" is sent as the validity time here, while QiniuFileUploader sends a per-friend value
        // or "7".
        params.put("validTime", "-1");

        // The check URL comes from the application-wide AppContext, not from the context argument.
        HttpClient.newRequest()
                .url(AppContext.getInstance(MyApplication.getAppContext()).qnCheckUrl)
                .params(params).build().execute(
                new JsonCallback<QNCheck>(QNCheck.class) {
                    @Override
                    public void onResponse(ApiResponse<QNCheck> response) {
                        // Any code other than 1 is a failure, and the dialog is closed first.
                        if (response.getCode() == 1) {
                            // The server needs the file, and the path it returns serves as the
                            // storage key. The dialog stays open until putToQiniu's completion
                            // closes it.
                            if(response.getData().isNeedUpload()) {
                                QNCheck qnCheck = response.getData();
                                uploadToQiniu(fi, qnCheck.getPath(), qnCheck.getUrl(),
                                        qnCheck.getUploadToken(), uploadCallback);
                            } else {
                                //关闭等待框
                                if (showDia) {
                                    DialogHelper.dismissProgressDialog();
                                }
                                // The file is already stored, so its URL is reported without
                                // uploading. An empty URL counts as a failure.
                                String url = response.getData().getUrl();

                                if (StringUtils2.isEmpty(url)) {
                                    uploadCallback.onFailure();
                                } else {
                                    uploadCallback.onSuccess(url);
                                }
                            }
                        } else {
                            if (showDia) {
                                DialogHelper.dismissProgressDialog();
                            }
                            uploadCallback.onFailure();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Network or parse errors of the check request close the dialog and fail.
                        if (showDia) {
                            DialogHelper.dismissProgressDialog();
                        }
                        uploadCallback.onFailure();
                    }
                });

    }

    /**
     * 上传
     *
     * @param key            文件名
     * @param upToken        七牛token
     * @param uploadCallback 上传结过回调
     * @param showDia        是否显示等待框
     */
    private static void putToQiniu(final File fi, final String key, final String url,
                                   final String upToken,
                                   final UploadCallback uploadCallback, final boolean showDia) {
        // The URL reported on success is the one from the check response, not anything from the
        // upload reply. The final null means no upload options.
        QiniuFileUploader.uploadManager.put(fi, key, upToken, (key1, info, response) -> {
            //关闭等待框
            if (showDia) {
                DialogHelper.dismissProgressDialog();
            }
            if (info.isOK()) {
                if (StringUtils2.isEmpty(url)) {
                    uploadCallback.onFailure();
                } else {
                    uploadCallback.onSuccess(url);
                }
            } else {
                uploadCallback.onFailure();
            }
        }, null);
    }

    //上传结果回调接口
    public interface UploadCallback {
        /**
         * Receives the URL of the uploaded or already stored file.
         */
        void onSuccess(String path);

        void onFailure();
    }
}
