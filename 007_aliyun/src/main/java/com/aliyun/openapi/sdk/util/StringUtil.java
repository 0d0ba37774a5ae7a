/*
 * Treats a null string and a zero-length one alike, as empty.
 */
package com.aliyun.openapi.sdk.util;

/**
 * @description
 *             <p>
 *             字符串工具类
 *             </p>
 */
public class StringUtil {

	public static boolean isEmpty(final String value) {
		return null == value || value.length() == 0;
	}
}
