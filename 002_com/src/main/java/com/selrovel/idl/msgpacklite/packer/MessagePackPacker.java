/*
 * Encodes values into MessagePack bytes on a StreamOutput, choosing the shortest header for each
 * number and length. Arrays and maps are written as a count header followed by whatever the caller
 * writes next. The caller must therefore write exactly that many elements, with two values for
 * each map entry.
 */
package com.selrovel.idl.msgpacklite.packer;

import com.selrovel.idl.msgpacklite.TypeMapping;

import java.io.IOException;
import java.util.Date;

/**
 * Writes values in the MessagePack form that MessageReader reads: integers in their smallest
 * encoding, strings and byte arrays as raw blocks (a0-bf, da, db) and dates as TypeMapping.DATE
 * followed by the epoch milliseconds as int64.
 */
public class MessagePackPacker {

    private final StreamOutput out;

    public MessagePackPacker(StreamOutput out) {
        this.out = out;
    }

    /**
     * Every integer type (byte, short, int, long and their boxes) widens to this.
     */
    public void write(long v) throws IOException {
        // Positive and negative fixint take one byte: 100 gives 0x64 and -5 gives 0xfb.
        if (v >= -32 && v < 128) {
            out.writeByte((int) v);
        } else if (v >= 0) {
            if (v < 0x100) {
                out.writeByte(0xcc);
                out.writeByte((int) v);
            } else if (v < 0x10000) {
                out.writeByte(0xcd);
                out.writeShort((int) v);
            } else if (v < 0x100000000L) {
                out.writeByte(0xce);
                // Values from 2^31 up to 2^32-1 turn negative in the int cast, but writeInt writes
                // the same 32 bits, so the unsigned bytes still come out right.
                out.writeInt((int) v);
            } else {
                out.writeByte(0xcf);
                out.writeLong(v);
            }
        } else if (v >= Byte.MIN_VALUE) {
            out.writeByte(0xd0);
            out.writeByte((int) v);
        } else if (v >= Short.MIN_VALUE) {
            out.writeByte(0xd1);
            out.writeShort((int) v);
        } else if (v >= Integer.MIN_VALUE) {
            out.writeByte(0xd2);
            out.writeInt((int) v);
        } else {
            out.writeByte(0xd3);
            out.writeLong(v);
        }
    }

    public void write(boolean v) throws IOException {
        out.writeByte(v ? 0xc3 : 0xc2);
    }

    public void write(float v) throws IOException {
        out.writeByte(0xca);
        out.writeFloat(v);
    }

    public void write(double v) throws IOException {
        out.writeByte(0xcb);
        out.writeDouble(v);
    }

    public void write(String s) throws IOException {
        // The length header counts UTF-8 bytes, not characters. "é" is one char but two bytes, so
        // it is written as a2 c3 a9.
        write(s.getBytes("UTF-8"));
    }

    public void write(byte[] b) throws IOException {
        writeHeader(b.length, 0xa0, 32, 0xda, 0xdb);
        out.write(b);
    }

    public void write(Date d) throws IOException {
        out.writeByte(TypeMapping.DATE);
        out.writeLong(d.getTime());
    }

    public void writeNil() throws IOException {
        out.writeByte(TypeMapping.NIL);
    }

    public void writeArrayBegin(int size) throws IOException {
        writeHeader(size, 0x90, 16, 0xdc, 0xdd);
    }

    /**
     * Writes nothing, because the count in the begin header already tells the reader where the
     * array ends.
     */
    public void writeArrayEnd() {
    }

    public void writeMapBegin(int size) throws IOException {
        writeHeader(size, 0x80, 16, 0xde, 0xdf);
    }

    public void writeMapEnd() {
    }

    /**
     * fix | size works because size is below fixLimit and fits in the low bits, so a 5-byte string
     * gives 0xa5. From fixLimit up to 0xFFFF a 16-bit length follows, so a 300-element array gives
     * dc 01 2c.
     */
    private void writeHeader(int size, int fix, int fixLimit, int head16, int head32) throws IOException {
        if (size < fixLimit) {
            out.writeByte(fix | size);
        } else if (size < 0x10000) {
            out.writeByte(head16);
            out.writeShort(size);
        } else {
            out.writeByte(head32);
            out.writeInt(size);
        }
    }
}
