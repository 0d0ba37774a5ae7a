/*
 * Parses a timestamp string in the ISO8601 pattern as UTC and accepts no out-of-range fields.
 */
package com.aliyun.openapi.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * @description
 *             <p>
 *             时间戳工具类：按 ISO8601 格式（UTC）解析时间戳
 *             </p>
 */
public class TimestampUtil {

	public static Date parseTimestamp(final String timestamp) throws ParseException {
		// A new format is made on each call because SimpleDateFormat is not thread-safe.
		final SimpleDateFormat format = new SimpleDateFormat(OpenApiConstant.DATE_FORMAT_ISO8601);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// With leniency off, a value such as month 13 is rejected rather than rolled over.
		format.setLenient(false);
		return format.parse(timestamp);
	}
}
