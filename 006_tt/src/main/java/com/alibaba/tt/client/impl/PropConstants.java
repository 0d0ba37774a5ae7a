/*
 * Fixed property keys, including the key under which a message tag travels for filtering.
 */
package com.alibaba.tt.client.impl;

public class PropConstants {
	public static final String SUBTOPIC = "__subtopic__";
	public static final String DECOMPRESS_BEFORE_USING = "__decompress_before_using__";
	public static final String ROW_TIMESTAMP = "timestamp";
	public static final String TAGS = "tags";
}
