/*
 * Checks user text before it is sent. Empty text passes as null, text over the length limit is
 * refused with a dialog, and staff and official accounts skip the remaining checks. Other text
 * goes to the server filter along with the user's access token. Text that passes is masked locally
 * against a fixed word list, while rejected text shows the flagged words. Results reach the caller
 * through onSuccess or onFailure; for refusals shown in a dialog, onFailure waits for the dialog's
 * button click.
 */
package com.quadavia.im.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quadavia.im.R;
import com.quadavia.im.bean.TextFilterResult;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.HashMap;

import okhttp3.Call;

public class TextFilter {
    private static String sensitiveWords[] = {"微信", "weixin", "WX", "wx", "VX", "vx", "微信号", "V信", "v信", "QQ", "qq",};


    /**
     * Replaces every occurrence of each listed word with "**", working through the array in order,
     * so "add qq" becomes "add **".
     */
    private static String maskSensitiveWords(String text) {
        for (int i = 0; i < sensitiveWords.length; i++) {
            if (text.contains(sensitiveWords[i])) {
                text = text.replace(sensitiveWords[i], "**");
            }
        }
        return text;
    }


    /**
     * onSuccess gets null for empty input, the raw text for exempt users, or the masked text after
     * a server pass.
     */
    public interface TextCheckCallback {
        void onSuccess(String text);

        void onFailure();
    }

    /**
     * A check callback that only wants the accepted text: onSuccess hands it to onBackListener,
     * and a failure is ignored.
     */
    public interface BackListener extends TextCheckCallback {
        void onBackListener(String text);

        @Override
        default void onSuccess(String text) {
            onBackListener(text);
        }

        @Override
        default void onFailure() {
        }
    }

    /**
     * Uses a limit of 500 characters.
     */
    public static void checkText(Context context, AppContext appContext,final String text,final TextCheckCallback callback ){
        checkTextWithLimit( context, appContext,text,callback,500);
    }


    public static void checkTextWithLimit(Context context, AppContext appContext, final String text, final TextCheckCallback callback,int maxLength) {

        // Empty input counts as success with a null text, so callers must accept null.
        if (StringUtils2.isEmpty(text)){
            callback.onSuccess(null);
            return;
        }

        // The limit counts UTF-16 chars from String.length; context is cast to Activity here and
        // for the tip dialog, so it must be an Activity.
        if (text.length() > maxLength){
            DialogHelper.showMessageDialog((Activity) context, context.getString(R.string.dialog_tittle_tips)
                    , "最多可输入" + maxLength + "个字符\n" + "已输入" + text.length() + "个字符", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onFailure();
                        }
                    });
            return;
        }
        String userId=appContext.getUser().getUserId();
        // Official accounts and staff bypass the server-side filter
        if (Friend.isZYPublicId(userId)||Friend.isZYStaff(userId)){
            callback.onSuccess(text);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", appContext.getToken().accessToken);
        params.put("text", text);
        HttpClient.post().url(appContext.getConfig().textFilterUrl).params(params).build().execute(new JsonCallback<TextFilterResult>(TextFilterResult.class) {

            @Override
            public void onResponse(ApiResponse<TextFilterResult> response) {
                // Data is read only when the result code is 1, and isPassed then decides between
                // accepting and rejecting the text.
                if (response.getResultCode() == 1) {
                    if (response.getData().isPassed()) {
                        callback.onSuccess(maskSensitiveWords(text));
                    } else {
                        String tips = response.getData().getType() + "：" + response.getData().getBadwords();
                        // Strips one trailing comma, so type "ad" with badwords "a,b," shows
                        // "ad：a,b".
                        if (tips.endsWith(",")) {
                            tips = tips.substring(0, tips.length() - 1);
                        }
                        DialogHelper.showTipDialog((Activity) context, tips, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.onFailure();
                            }
                        });
                    }
                } else {
                    // On any other result code, the caller is told at once and the server's
                    // message is shown as a toast.
                    callback.onFailure();
                    ToastUtils.showToast(context, response.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Transport errors fail the check and show a generic error toast.
                callback.onFailure();
                ToastUtils.showErrorToast(context);
            }
        });
    }
}
