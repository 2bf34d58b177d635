package com.quadavia.im.model;

import android.content.Context;
import android.text.TextUtils;

import com.quadavia.im.util.ToastUtils;

import network.http.okhttp.client.result.CountableData;

/**
 * The data of a server answer that only accepts or refuses a request (profile updates, avatar
 * and identity checks): the outcome is in the envelope's resultCode and resultMsg, so the bean
 * itself carries nothing. The static helpers read any envelope.
 */
public class VerifyResult {

    private static final String DEFAULT_ERROR = "请求失败，请稍后再试";

    /**
     * Toasts the envelope's message, or a general failure text when the message is empty.
     */
    public static void showResultToast(Context context, CountableData result) {
        if (context == null) {
            return;
        }
        String msg = result == null ? null : result.getResultMsg();
        ToastUtils.showToast(context, TextUtils.isEmpty(msg) ? DEFAULT_ERROR : msg);
    }

    /**
     * True when the envelope says the request succeeded (resultCode 1). Otherwise false, and the
     * message is toasted when showToast is set.
     */
    public static boolean defaultParser(Context context, CountableData result, boolean showToast) {
        if (result != null && result.getResultCode() == 1) {
            return true;
        }
        if (showToast) {
            showResultToast(context, result);
        }
        return false;
    }
}
