package com.alibaba.buc.keycenter.common;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Request timestamps are the epoch milliseconds of a UTC time, as text.
 */
public class TimeUtils {

    public static DateTime nowInUTC() {
        return DateTime.now(DateTimeZone.UTC);
    }

    public static String getTimestamp(DateTime dateTime) {
        return String.valueOf(dateTime.getMillis());
    }
}
