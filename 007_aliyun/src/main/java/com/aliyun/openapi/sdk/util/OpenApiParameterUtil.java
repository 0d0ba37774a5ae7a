/*
 * Builds two maps from request parameters, both keyed by the upper-cased name: index 0 maps to the
 * value and index 1 to the name as sent, so callers can look names up without regard to case and
 * still address the original entry.
 */
package com.aliyun.openapi.sdk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description
 *             <p>
 *             OpenAPI参数处理
 *             </p>
 */
public class OpenApiParameterUtil {

	/**
	 * 返回两个Map：第0个为大写参数名到参数值，第1个为大写参数名到原始参数名
	 */
	public static List<Map<String, String>> parameterNameToUpperCase(final Map<String, String> parameterMap) {
		final List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		final Map<String, String> valueMap = new HashMap<String, String>();
		final Map<String, String> keyMap = new HashMap<String, String>();
		for (final Map.Entry<String, String> entry : parameterMap.entrySet()) {
			// Names that differ only in case share one key, and the entry iterated last wins in
			// both maps.
			valueMap.put(entry.getKey().toUpperCase(), entry.getValue());
			keyMap.put(entry.getKey().toUpperCase(), entry.getKey());
		}

		result.add(valueMap);
		result.add(keyMap);

		return result;
	}

}
