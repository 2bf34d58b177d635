package com.quadavia.im.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 * <p>
 * Times are epoch seconds, as stored in message timeSend and sent to the server.
 */
public class TimeUtil {

    /**
     * 当前时间，秒
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static long getCurrentTime() {
        return currentTimeSeconds();
    }

    public static long currentTime() {
        return currentTimeSeconds();
    }

    public static long getTimestamp() {
        return currentTimeSeconds();
    }

    public static long now() {
        return currentTimeSeconds();
    }

    /**
     * 会话列表的时间显示：
     * 1分钟内 "刚刚"，1小时内 "x分钟前"，今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd"，更早 "yyyy-MM-dd"。
     * A value above 10^11 is taken as milliseconds rather than seconds; 0 or less gives "".
     */
    public static String formatTime(Context context, long time) {
        if (time <= 0) {
            return "";
        }
        long millis = time > 100000000000L ? time : time * 1000;
        long now = System.currentTimeMillis();
        long diff = now - millis;
        if (diff >= 0 && diff < 60 * 1000) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000) {
            return diff / (60 * 1000) + "分钟前";
        }

        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        Date date = new Date(millis);

        if (isSameDay(target, today)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(target, yesterday)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        if (target.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 获取音频时长，单位秒。path 可以是本地文件路径或网络地址；读取失败时返回 0。
     * A non-zero length shorter than one second counts as 1. For a network address this blocks
     * while the player fetches the header.
     */
    public static int getAudioDuration(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            int millis = player.getDuration();
            if (millis <= 0) {
                return 0;
            }
            return Math.max(1, millis / 1000);
        } catch (Exception e) {
            return 0;
        } finally {
            player.release();
        }
    }

    /**
     * 语音时长，单位秒，同 getAudioDuration
     */
    public static int getVoiceLength(Context context, String path) {
        return getAudioDuration(context, path);
    }
}
