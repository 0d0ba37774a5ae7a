/*
 * Implements java.util.zip.Checksum so that each byte costs one shift, one xor and one table read.
 * The register starts at all ones and is inverted when read.
 */
package com.alibaba.timetunnel.crc;

import java.util.zip.Checksum;

/**
 * CRC-32C (Castagnoli polynomial, reflected 0x82F63B78) computed in Java, table driven.
 */
public class PureJavaCrc32C implements Checksum {

    private static final int[] TABLE = new int[256];

    static {
        // Each entry is the byte value put through eight reflected shift-and-xor steps with the
        // polynomial.
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0x82F63B78 : c >>> 1;
            }
            TABLE[n] = c;
        }
    }

    private int crc = 0xFFFFFFFF;

    public void update(int b) {
        crc = (crc >>> 8) ^ TABLE[(crc ^ b) & 0xFF];
    }

    public void update(byte[] b, int off, int len) {
        int c = crc;
        for (int i = off; i < off + len; i++) {
            c = (c >>> 8) ^ TABLE[(c ^ b[i]) & 0xFF];
        }
        crc = c;
    }

    public long getValue() {
        // The mask turns the inverted int into an unsigned 32-bit long, so a CRC with its top bit
        // set stays positive.
        return (~crc) & 0xFFFFFFFFL;
    }

    public void reset() {
        crc = 0xFFFFFFFF;
    }
}
