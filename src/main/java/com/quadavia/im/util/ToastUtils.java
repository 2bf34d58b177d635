/*
 * Every public method ends in showShort, directly or through another public method: the string
 * methods pass their text on, the resource methods first resolve the id with the given context,
 * and the error methods pass one of four fixed texts. showShort then shows the toast at once on
 * the main thread, or posts it through a Handler that is created on the first call from another
 * thread and kept afterwards.
 */
package com.quadavia.im.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 工具类
 * <p>
 * Every method shows a short toast. A null context or empty text shows nothing. The toast is made
 * with the application context, so it does not hold the calling Activity, and it is posted to the
 * main thread when called from another thread.
 */
public class ToastUtils {

    /**
     * The fixed texts behind the network, request, load and data-error groups; every alias in a
     * group shows the same text.
     */
    private static final String NETWORK_ERROR = "网络异常，请检查网络后重试";
    private static final String REQUEST_FAILED = "请求失败，请稍后重试";
    private static final String LOAD_FAILED = "加载失败，请稍后重试";
    private static final String DATA_ERROR = "数据异常，请稍后重试";

    /**
     * Created lazily under the class lock the first time a toast comes from off the main thread,
     * then reused for every later post.
     */
    private static Handler mainHandler;

    public static void showToast(Context context, String message) {
        showShort(context, message);
    }

    public static void showToast(Context context, int resId) {
        showToastRes(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        // Returning here keeps getString from being called on a null context; a null context would
        // be dropped by showShort anyway.
        if (context == null) {
            return;
        }
        // The string is resolved on the calling thread, so showShort's empty-text check also
        // applies to resource texts.
        showShort(context, context.getString(resId));
    }

    public static void show(Context context, String message) {
        showShort(context, message);
    }

    public static void show(Context context, int resId) {
        showToastRes(context, resId);
    }

    public static void showText(Context context, String message) {
        showShort(context, message);
    }

    public static void showTextRes(Context context, int resId) {
        showToastRes(context, resId);
    }

    /**
     * 显示服务器返回的消息
     */
    public static void showMessage(Context context, String message) {
        showShort(context, message);
    }

    /**
     * 网络异常提示
     */
    public static void showNetworkError(Context context) {
        showShort(context, NETWORK_ERROR);
    }

    public static void showNetError(Context context) {
        showNetworkError(context);
    }

    public static void showErrorNet(Context context) {
        showNetworkError(context);
    }

    public static void showNetworkErrorToast(Context context) {
        showNetworkError(context);
    }

    public static void showConnectionError(Context context) {
        showNetworkError(context);
    }

    /**
     * 请求失败提示
     */
    public static void showRequestError(Context context) {
        showShort(context, REQUEST_FAILED);
    }

    public static void showRequestFailed(Context context) {
        showRequestError(context);
    }

    public static void showError(Context context) {
        showRequestError(context);
    }

    public static void showErrorToast(Context context) {
        showRequestError(context);
    }

    /**
     * 加载失败提示
     */
    public static void showLoadError(Context context) {
        showShort(context, LOAD_FAILED);
    }

    public static void showLoadFailed(Context context) {
        showLoadError(context);
    }

    /**
     * 返回数据异常时的默认提示
     */
    public static void showDefaultError(Context context) {
        showShort(context, DATA_ERROR);
    }

    private static void showShort(Context context, final CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // When getApplicationContext gives null, the toast falls back to the context that was
        // passed in.
        Context appContext = context.getApplicationContext();
        final Context toastContext = appContext != null ? appContext : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(toastContext, text, Toast.LENGTH_SHORT).show();
            return;
        }
        // The lock makes two background threads arriving together create only one Handler.
        synchronized (ToastUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // The posted toast appears on a later turn of the main loop, after this method has already
        // returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(toastContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
