package com.telvovex.posonline.kashangke.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间的格式转换
 */
public class TimeUtil {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 平台时间转成毫秒。接受 "yyyy-MM-dd HH:mm:ss"、带 "T" 的 "yyyy-MM-ddTHH:mm:ss(.SSS)"
     * 和 "yyyy/M/d H:mm:ss"；无法解析时返回 0
     */
    public static long convertTimeToLong(String time) {
        if (time == null) {
            return 0;
        }
        String str = time.trim().replace('T', ' ').replace('/', '-');
        try {
            return new SimpleDateFormat(PATTERN).parse(str).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 当前时间 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getStringDate() {
        return getStringFromLong(System.currentTimeMillis());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转成毫秒，无法解析时返回 0
     */
    public static long getLongFromString(String time) {
        return convertTimeToLong(time);
    }

    /**
     * 毫秒转成 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getStringFromLong(long millis) {
        return new SimpleDateFormat(PATTERN).format(new Date(millis));
    }

    /**
     * 取出时间里的 "HH:mm"，如 "2017-05-10T08:30:00" -> "08:30"；没有时间时返回 ""
     */
    public static String strToHHmmStr(String time) {
        if (time == null) {
            return "";
        }
        String str = time.trim().replace('T', ' ');
        if (str.contains(" ")) {
            str = str.substring(str.lastIndexOf(' ') + 1);
        }
        String[] parts = str.split(":");
        try {
            return String.format("%02d:%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 当前时间是否在 [开始时:分, 结束时:分) 之内；开始晚于结束时表示跨过零点，如 22:00 到 8:00
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int begin = beginHour * 60 + beginMin;
        int end = endHour * 60 + endMin;
        if (begin <= end) {
            return current >= begin && current < end;
        }
        return current >= begin || current < end;
    }
}
