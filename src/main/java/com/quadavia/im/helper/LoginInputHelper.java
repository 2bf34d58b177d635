/*
 * Static helpers for the login screen that pick label and hint texts from two session flags and
 * switch the account field between username and phone input. They also check the entered account,
 * showing a tip dialog when the check fails.
 */
package com.quadavia.im.helper;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavia.im.AppSession;
import com.quadavia.im.R;

/**
 * 登录页面输入辅助类。负责输入框的提示、校验逻辑。
 */
public class LoginInputHelper {

    /**
     * Private so the class is only used through its static methods.
     */
    private LoginInputHelper() {
    }

    /**
     * 设置登录账号标签文本
     */
    public static void setLoginTitle(TextView tvLogin, AppSession session) {
        // The two flags form four cases; e.g. nicknameLoginDisabled false with usernameAccount
        // true shows the nickname-or-username label.
        if (session.nicknameLoginDisabled) {
            if (session.usernameAccount) {
                tvLogin.setText(R.string.username);
            } else {
                tvLogin.setText(R.string.phone_number);
            }
        } else {
            if (session.usernameAccount) {
                tvLogin.setText(R.string.nickname_or_username);
            } else {
                tvLogin.setText(R.string.nickname_or_phone_number);
            }
        }
    }

    /**
     * 设置登录输入框提示
     */
    public static void setLoginHint(EditText etLogin, AppSession session) {
        // Uses the same four-case choice as setLoginTitle so the label and hint agree.
        if (session.nicknameLoginDisabled) {
            if (session.usernameAccount) {
                etLogin.setHint(R.string.hint_input_username);
            } else {
                etLogin.setHint(R.string.hint_input_phone_number);
            }
        } else {
            if (session.usernameAccount) {
                etLogin.setHint(R.string.hint_input_nickname_or_username);
            } else {
                etLogin.setHint(R.string.hint_input_nickname_or_phone_number);
            }
        }
    }

    /**
     * 设置输入法模式
     */
    public static void setInputMode(EditText etPhone, boolean restore) {
        // Username mode limits typed characters to those in the alphabet_and_number string;
        // setRawInputType changes the keyboard type without replacing that key listener.
        if (restore) {
            etPhone.setHint(R.string.hint_input_username);
            etPhone.setKeyListener(DigitsKeyListener.getInstance(etPhone.getContext().getString(R.string.alphabet_and_number)));
            etPhone.setRawInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            etPhone.setHint(R.string.hint_input_phone_number);
            // setInputType with TYPE_CLASS_PHONE also installs a key listener matching phone
            // input, replacing the digits filter.
            etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * 设置登录标签文本
     */
    public static void setLoginLabel(TextView textView, boolean restore) {
        if (restore) {
            textView.setText(R.string.username);
        } else {
            textView.setText(R.string.phone_number);
        }
    }

    /**
     * 校验手机号或用户名
     */
    public static boolean validateAccount(Activity activity, String account, boolean isUsernameMode) {
        // Both checks run in order, so a too-long message replaces the empty message; in username
        // mode 11 characters fail and 10 pass.
        boolean isTrue = true;
        String info = null;
        if (TextUtils.isEmpty(account)) {
            isTrue = false;
            if (isUsernameMode) {
                info = activity.getString(R.string.tip_username_empty);
            } else {
                info = activity.getString(R.string.tip_phone_number_empty);
            }
        }

        if (isUsernameMode && account.length() > 10) {
            isTrue = false;
            info = activity.getString(R.string.tip_username_too_long);
        }

        if (!isTrue) {
            // One tip dialog shows the last message that was set.
            DialogHelper.showTip((Context) activity, info);
        }
        return isTrue;
    }
}
