/*
 * Converts epoch timestamps to display strings in fixed or caller-given patterns, parses several
 * of those patterns back to second-precision timestamps, and names the weekday of a time in
 * Chinese. Most String-taking formatters expect epoch seconds and multiply by 1000 before building
 * a Date, while formatDate(String, String), formatTime(long, String), getMonthDayWeekTime and the
 * private getWeekday take milliseconds. The methods that parse caller-supplied date text print the
 * stack trace and return null instead of throwing when it does not match. A new SimpleDateFormat
 * is built on every call, so no formatter is shared between threads, and all results use the
 * device's default time zone.
 */
package com.quadavia.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    public static String getNowDateTime() {
        //标准时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = sDateFormat.format(new Date());
        return date;
    }

    /**
     * Produces the dash-separated pattern that parseToTimeStampSeconds and getWeekChinese parse
     * back.
     */
    public static String getNowSeconds() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        //标准时间
        String date = sDateFormat.format(new Date());
        return date;
    }

    /**
     * 获取当前日期，格式为MM月dd日
     *
     * @return
     */
    public static String getNowDate() {
        //标准时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
        String date = sDateFormat.format(new Date());
        return date;
    }

    /**
     * Takes epoch seconds as a decimal string. Integer.parseInt limits it to the int range, so
     * values above 2147483647 or non-numeric text throw NumberFormatException. The int is widened
     * before the multiply by 1000L, so 1700000000 becomes 1700000000000 ms without overflow.
     */
    public static String getWeekday(String value) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Long days = Long.valueOf(value);
        String s1 = sdf.format(new Date(Integer.parseInt(value) * 1000L));
        int week = 0;
        try {
            // The formatted text is parsed back with the same pattern, which drops the
            // milliseconds but keeps the day; if parsing fails, week stays 0 and null is returned.
            Date date = sdf.parse(s1);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            week = c.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String weekDay = null;
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, read in the default time
        // zone.
        if (week == 1) {
            weekDay = "星期日";
        } else if (week == 2) {
            weekDay = "星期一";
        } else if (week == 3) {
            weekDay = "星期二";
        } else if (week == 4) {
            weekDay = "星期三";
        } else if (week == 5) {
            weekDay = "星期四";
        } else if (week == 6) {
            weekDay = "星期五";
        } else if (week == 7) {
            weekDay = "星期六";
        }
        return weekDay;
    }


    public static String parseToTimeStampSeconds(String dataString) {
        //将yyyy-MM-dd-HH-mm-ss格式的时间转为秒级时间戳
        String time = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
        // Returns null when dataString does not match the dash pattern.
        try {
            Date date = df.parse(dataString);
            long timeStamp = date.getTime();
            // Dividing the millisecond value by 1000 turns it into seconds, e.g. 1700000000123
            // gives "1700000000".
            time = String.valueOf(timeStamp / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Like the other single-argument formatters below, this reads epoch seconds. Long.valueOf and
     * Integer.parseInt both reject non-numeric text, and parseInt also rejects values beyond the
     * int range.
     */
    public static String formatCompactDateMinute(String timeStamp) {//时间戳
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm"); //自由指定输出样式
        Long aLong = Long.valueOf(timeStamp);
        String s = sdf.format(new Date(Integer.parseInt(timeStamp) * 1000L));
        return s;
    }

    public static String formatDateTimeSeconds(String timeStamp) {//时间戳
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //自由指定输出样式
        Long aLong = Long.valueOf(timeStamp);
        String s = sdf.format(new Date(Integer.parseInt(timeStamp) * 1000L));
        return s;
    }

    /**
     * @param timeStamp 时间戳
     * @return HH:mm
     */
    public static String formatTimeSeconds(String timeStamp) {//时间戳
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); //自由指定输出样式
        Long aLong = Long.valueOf(timeStamp);
        String s = sdf.format(new Date(Integer.parseInt(timeStamp) * 1000L));
        return s;
    }

    public static String formatDateTime(String timeStamp) {//时间戳 精细到秒
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //自由指定输出样式
        Long aLong = Long.valueOf(timeStamp);
        String s = sdf.format(new Date(Integer.parseInt(timeStamp) * 1000L));
        return s;
    }

    public static String formatDateTimeChinese(String timeStamp) {//时间戳
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒"); //自由指定输出样式
        Long aLong = Long.valueOf(timeStamp);
        String s = sdf.format(new Date(Integer.parseInt(timeStamp) * 1000L));
        return s;
    }

    public static String formatDate(String timeStamp) {//时间戳（秒）
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); //自由指定输出样式
        Long aLong = Long.valueOf(timeStamp);
        String s = sdf.format(new Date(Integer.parseInt(timeStamp) * 1000L));
        return s;
    }

    public static String formatSlashDateMinute(String timeStamp) {//时间戳
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd,HH:mm"); //自由指定输出样式
        Long aLong = Long.valueOf(timeStamp);
        String s = sdf.format(new Date(Integer.parseInt(timeStamp) * 1000L));
        return s;
    }

    /**
     * Unlike its neighbours, this multiplies the parsed Long directly, so timestamps beyond the
     * int range are accepted; the product is computed as a long.
     */
    public static String formatSlashDate(String timeStamp) {//时间戳（秒）
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd"); //自由指定输出样式
        Long aLong = Long.valueOf(timeStamp);
        String s = sdf.format(new Date(aLong * 1000));
        return s;
    }

    public static String[] formatDateTimeArrayChinese(String timeStamp) {//时间戳（秒）
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒"); //自由指定输出样式
        Long aLong = Long.valueOf(timeStamp);
        String s = sdf.format(new Date(Integer.parseInt(timeStamp) * 1000L));
        // Splitting on any of the six unit characters gives six fields, year through second;
        // String.split drops the empty trailing piece after 秒.
        String[] split = s.split("[年月日时分秒]");
        return split;
    }

    public static String formatDateTimeSecondsChinese(String timeStamp) {//时间戳
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm"); //自由指定输出样式
        Long aLong = Long.valueOf(timeStamp);
        String s = sdf.format(new Date(Integer.parseInt(timeStamp) * 1000L));
        return s;
    }

    /**
     * Same seconds conversion as parseToTimeStampSeconds; returns null on parse failure.
     */
    public String parseToTimeStampChineseSeconds(String timeStamp) {
        //传入yyyy年MM月dd日HH时mm分ss秒格式的时间 返回秒级时间戳
        String time = null;
        // Parses the pattern that formatDateTimeChinese produces, so in the same time zone a value
        // from that method parses back to its original seconds. This is an instance method, unlike
        // most here.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);
        try {
            Date date = df.parse(timeStamp);
            long timeStamp1 = date.getTime();
            time = String.valueOf(timeStamp1 / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public String getWeekChinese(String s) {
        //传入yyyy-MM-dd-HH-mm-ss格式的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // If s does not match the dash pattern, week stays 0 and null is returned.
        int week = 0;
        try {
            Date date = sdf.parse(s);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            week = c.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String weekDay = null;
        if (week == 1) {
            weekDay = "星期日";
        } else if (week == 2) {
            weekDay = "星期一";
        } else if (week == 3) {
            weekDay = "星期二";
        } else if (week == 4) {
            weekDay = "星期三";
        } else if (week == 5) {
            weekDay = "星期四";
        } else if (week == 6) {
            weekDay = "星期五";
        } else if (week == 7) {
            weekDay = "星期六";
        }
        return weekDay;
    }

    /**
     * 按指定格式解析时间为秒级时间戳
     */
    public static String getMillianTimeString(String dataString, String pattern) {
        String time = null;
        // Parsing uses Locale.CHINA whatever the device locale is, and returns null when
        // dataString does not match pattern.
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            Date date = df.parse(dataString);
            long timeStamp = date.getTime();
            time = String.valueOf(timeStamp / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * @param seconds 时间戳
     * @param formt   返回指定的格式 >MM/dd HH:mm
     * @return
     */
    public static String formatDate(long seconds, String formt) {//时间戳--秒
        // Takes seconds, while the String overload below takes milliseconds, so the two formatDate
        // overloads with a pattern argument differ by a factor of 1000.
        Date date = new Date(seconds * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern(formt);
        return simpleDateFormat.format(date);
    }

    public static String formatDate(String milliString, String formt) {//毫秒
        // milliString is used as milliseconds with no scaling, unlike formatDate(String), which
        // expects seconds.
        long l = Long.valueOf(milliString);
        Date date = new Date(l);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern(formt);
        return simpleDateFormat.format(date);
    }

    /**
     * 传入秒级时间戳
     * 返回该日是星期几中文星期
     *
     * @param value 时间戳，秒为单位
     * @return
     */
    public static String getChineseWeekdayByTime(String value) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        //转换【时间戳--秒】 为 yyyy年MM月dd日HH时mm分ss秒
        Long l = new Long(value);
        // Follows the same seconds rules as getWeekday(String): int range only, widened before
        // multiplying. The Chinese pattern is then parsed back to get a Date.
        String s = sdf.format(new Date(Integer.parseInt(value) * 1000L));
        int week = 0;
        try {
            //将格式化后的时间解析回日期
            Date date = sdf.parse(s);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            week = c.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String weekDay = null;
        if (week == 1) {
            weekDay = "星期日";
        } else if (week == 2) {
            weekDay = "星期一";
        } else if (week == 3) {
            weekDay = "星期二";
        } else if (week == 4) {
            weekDay = "星期三";
        } else if (week == 5) {
            weekDay = "星期四";
        } else if (week == 6) {
            weekDay = "星期五";
        } else if (week == 7) {
            weekDay = "星期六";
        }
        return weekDay;
    }

    /**
     * 传入格式为yyyy年MM月dd日HH时mm分ss秒
     * 返回该日是星期几
     *
     * @param value
     * @return
     */
    public String getChineseWeekdayFromChineseDate(String value) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        int week = 0;
        try {
            // If value does not match the Chinese pattern, week stays 0 and null is returned.
            Date date = sdf.parse(value);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            week = c.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String weekDay = null;
        if (week == 1) {
            weekDay = "星期日";
        } else if (week == 2) {
            weekDay = "星期一";
        } else if (week == 3) {
            weekDay = "星期二";
        } else if (week == 4) {
            weekDay = "星期三";
        } else if (week == 5) {
            weekDay = "星期四";
        } else if (week == 6) {
            weekDay = "星期五";
        } else if (week == 7) {
            weekDay = "星期六";
        }
        return weekDay;
    }

    public static String getMonthDayWeekTime(long milli) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        // # is not a SimpleDateFormat pattern letter, so it is printed as-is and then replaced by
        // the short weekday name, giving for a Wednesday text shaped like MM月dd日  周三  HH:mm.
        simpleDateFormat.applyPattern("MM月dd日  #  HH:mm");
        Date date = new Date(milli);
        return simpleDateFormat.format(date).replaceAll("#", getWeekday(milli));
    }

    /**
     * Takes milliseconds, unlike the public getWeekday(String), and returns the short 周 names.
     */
    private static String getWeekday(long milli) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(milli));
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        String weekDay = null;
        if (week == 1) {
            weekDay = "周日";
        } else if (week == 2) {
            weekDay = "周一";
        } else if (week == 3) {
            weekDay = "周二";
        } else if (week == 4) {
            weekDay = "周三";
        } else if (week == 5) {
            weekDay = "周四";
        } else if (week == 6) {
            weekDay = "周五";
        } else if (week == 7) {
            weekDay = "周六";
        }
        return weekDay;

    }

    /**
     * Takes milliseconds, unlike formatTime(String, String), which takes seconds.
     */
    public static String formatTime(long milli, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern(format);
        Date date = new Date(milli);
        return simpleDateFormat.format(date);
    }

    /**
     * Produces the dash pattern read by getWeekChinese and parseToTimeStampSeconds, with the same
     * int-range limit on the seconds value.
     */
    public String formatDashDateTimeSeconds(String timeStamp) {//时间戳--秒
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Long aLong = Long.valueOf(timeStamp);
        String s = sdf.format(new Date(Integer.parseInt(timeStamp) * 1000L));
        return s;
    }

    public static String formatTime(String milli, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern(format);
        // Despite its name, milli is read as seconds: appending 000 scales it, so 1700000000
        // becomes 1700000000000.
        Date date = new Date(Long.valueOf(milli + "000"));
        // Because milli is a String, this call resolves to the public getWeekday(String). The
        // suffix is therefore a full 星期 name, and the value must fit in an int.
        String weekday = getWeekday(milli);
        return simpleDateFormat.format(date) + "  " + weekday;
    }

    public static String getNowDateMinute() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = sDateFormat.format(new Date());
        return date;
    }

    public String[] splitChineseDateTime(String dateStr) {//yyyy年MM月dd日HH时mm分ss秒
        // Same split as formatDateTimeArrayChinese, applied to an already formatted string.
        return dateStr.split("[年月日时分秒]");
    }

}
