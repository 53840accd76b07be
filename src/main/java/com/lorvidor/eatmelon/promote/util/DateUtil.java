/*
 * Converts timestamps in seconds or milliseconds to Date and formats them, including a relative
 * label that depends on how the date compares with today.
 */
package com.lorvidor.eatmelon.promote.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    // 时间戳单位秒
    public static int TIMESTAMP_SECONDS = 1;

    // 时间戳单位毫秒
    public static int TIMESTAMP_MILLIS = 2;

    /**
     * hh is a 12-hour field and the pattern has no AM/PM marker.
     */
    public static String FORMAT_DATE_TIME_12H = "yyyy-MM-dd hh:mm:ss";

    public static String FORMAT_DATE_TIME ="yyyy-MM-dd HH:mm:ss";

    public static String FORMAT_MONTH_DAY = "MM-dd";

    public static String FORMAT_MONTH_DAY_TIME = "MM-dd HH:mm:ss";

    public static String FORMAT_TIME = "HH:mm:ss";

    public static String formatDateTime(long timestamp, int timeUnit) {
        Date date = toDate(timestamp, timeUnit);
        // Formats in the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_TIME);
        return sdf.format(date);
    }

    public static Date toDate(long timestamp, int timeUnit) {
        if (timeUnit == TIMESTAMP_SECONDS) {
            // Any unit other than TIMESTAMP_SECONDS is treated as milliseconds; for example,
            // 1500000000 seconds becomes 1500000000000 ms.
            timestamp = timestamp * 1000;
        }
        return new Date(timestamp);
    }

    @SuppressWarnings("deprecation")
    public static String formatRelative(long timeStamp) {
        Date date = toDate(timeStamp, TIMESTAMP_SECONDS);
        Date nowDate = new Date(System.currentTimeMillis());

        String timeText;
        if (date.getYear() < nowDate.getYear()) {
            // getYear counts from 1900, so 1900 is added back to get the calendar year.
            timeText = String.valueOf(date.getYear() + 1900);
        } else if (date.getYear() == nowDate.getYear()
                && (date.getMonth() < nowDate.getMonth()
                || (date.getMonth() == nowDate.getMonth() && date.getDate() < nowDate.getDate()))) {
            timeText = (new SimpleDateFormat(FORMAT_MONTH_DAY)).format(date);
        } else if (date.getYear() == nowDate.getYear()
                && date.getMonth() == nowDate.getMonth()
                && date.getDate() == nowDate.getDate()) {
            timeText = (new SimpleDateFormat(FORMAT_TIME)).format(date);
        } else {
            timeText = "刚刚";
        }

        return timeText;
    }

}
