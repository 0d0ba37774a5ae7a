/*
 * Decodes bytes as an unsigned big-endian value in a long, so an empty array gives 0. toShort and
 * toInt keep only the low bits of that long.
 */
package com.taobao.timetunnel.client.example;

/**
 * Big-endian decoding of rowkey fields.
 */
public class BytesUtil {

	public static short toShort(byte[] b) {
		return (short) toLong(b);
	}

	public static int toInt(byte[] b) {
		return (int) toLong(b);
	}

	public static long toLong(byte[] b) {
		long v = 0;
		for (byte x : b) {
			v = (v << 8) | (x & 0xFF);
		}
		return v;
	}
}
