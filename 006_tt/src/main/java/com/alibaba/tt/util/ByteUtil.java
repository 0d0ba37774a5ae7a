package com.alibaba.tt.util;

/**
 * Big-endian reads of the numbers in a rowkey; a longer array is read from its start.
 */
public class ByteUtil {

    public static short toShort(byte[] b) {
        return (short) toLong(b, 0, 2);
    }

    public static int toInt(byte[] b) {
        return (int) toLong(b, 0, 4);
    }

    public static long toLong(byte[] b) {
        return toLong(b, 0, 8);
    }

    public static long toLong(byte[] b, int offset, int length) {
        long v = 0;
        for (int i = offset; i < offset + length; i++) {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }
}
