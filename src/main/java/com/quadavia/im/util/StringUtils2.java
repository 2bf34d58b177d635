/*
 * Null-safe emptiness checks for text and collections plus chat text formatting for display; the
 * extra is-empty names each call one of the two isEmpty overloads, so changing an overload changes
 * every name built on it.
 */
package com.quadavia.im.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.quadavia.im.bean.message.ChatMessage;

import java.util.Collection;

/**
 * 字符串与集合判空工具类
 * <p>
 * Text counts as empty only when it is null or has length 0; whitespace is not trimmed here.
 * A collection counts as empty when it is null or has no elements.
 */
public class StringUtils2 {

    /**
     * For example "  " has length 2 and is not empty; trim first when blank text must count as
     * empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyText(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isTextEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isEmptyString(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isEmptyList(Collection<?> list) {
        return isEmpty(list);
    }

    public static boolean isListEmpty(Collection<?> list) {
        return isEmpty(list);
    }

    public static boolean isNullOrEmpty(Collection<?> list) {
        return isEmpty(list);
    }

    /**
     * 会话列表中显示的消息内容：null 转为 ""，并去掉首尾空白
     */
    public static String filterContent(String content) {
        if (content == null) {
            return "";
        }
        // trim drops only characters up to U+0020, so "  hi\n" becomes "hi" but a full-width space
        // U+3000 stays.
        return content.trim();
    }

    /**
     * null 转为 ""，其余原样返回
     */
    public static String formatText(String text) {
        return text == null ? "" : text;
    }

    /**
     * EditText.setError 使用的提示文字，以红色显示
     */
    public static CharSequence getErrorTip(Context context, int resId) {
        // An unknown resId makes getString throw Resources.NotFoundException.
        String tip = context.getString(resId);
        SpannableString spannable = new SpannableString(tip);
        // The span runs from 0 to the tip's length; EXCLUSIVE_EXCLUSIVE leaves text later inserted
        // at either end uncoloured.
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, tip.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 聊天记录中一条消息的显示文字，格式为 "昵称: 内容"；没有昵称时只显示内容
     */
    public static String getMessageText(ChatMessage message) {
        if (message == null) {
            return "";
        }
        // A null content becomes "", so a message with the name "nick" and no content shows "nick:
        // ".
        String content = formatText(message.getContent());
        String name = message.getFromUserName();
        // An empty name counts as missing just like null, so the bare content comes back without
        // the ": " prefix.
        if (isEmpty(name)) {
            return content;
        }
        return name + ": " + content;
    }
}
