/*
 * Treats a null byte array and a zero-length one alike as empty.
 */
package com.aliyun.openapi.sdk.util;

/**
 * @description
 *             <p>
 *             数组工具类
 *             </p>
 */
public class ArrayUtil {

	public static boolean isEmpty(final byte[] value) {
		return null == value || value.length == 0;
	}
}
