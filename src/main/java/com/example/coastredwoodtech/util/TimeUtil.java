/*
 * Formats a date with SimpleDateFormat, defaulting to the current time and to the yyyy-MM-dd
 * HH:mm:ss pattern; a null date with a null or empty pattern gives the current time in that
 * default form.
 */
package com.example.coastredwoodtech.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * 得到当前时间的方法，输入date，pattern类型，输出格式时间
     *
     * @param date    需要转化的时间，如果传个null就是当前时间
     * @param pattern 时间类型，默认空即可，系统自动转成yyyy-MM-dd HH:mm:ss
     */
    public static String getDateStr(Date date, String pattern) {
        String patternStr = "yyyy-MM-dd HH:mm:ss";
        if (pattern != null && !pattern.isEmpty()) patternStr = pattern;
        Date nowDate = new Date();
        if (date != null) nowDate = date;
        // Creates a new formatter on each call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(patternStr);
        return sdf.format(nowDate);
    }
}
