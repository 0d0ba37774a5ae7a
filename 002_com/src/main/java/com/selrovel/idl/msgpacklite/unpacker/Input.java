package com.selrovel.idl.msgpacklite.unpacker;

import java.io.EOFException;

/**
 * Reads a byte array for MessageReader. readByte and read consume what they return; getShort,
 * getInt, getLong, getFloat and getDouble only look at the next bytes, and advance moves past
 * what the last of them looked at.
 */
public class Input {

    private final byte[] data;
    private int pos;
    private int looked;

    public Input(byte[] data) {
        this.data = data;
    }

    public boolean hasMore() {
        return pos < data.length;
    }

    public int remaining() {
        return data.length - pos;
    }

    public byte readByte() throws EOFException {
        require(1);
        return data[pos++];
    }

    public void advance() {
        pos += looked;
        looked = 0;
    }

    public short getShort() throws EOFException {
        return (short) look(2);
    }

    public int getInt() throws EOFException {
        return (int) look(4);
    }

    public long getLong() throws EOFException {
        return look(8);
    }

    public float getFloat() throws EOFException {
        return Float.intBitsToFloat(getInt());
    }

    public double getDouble() throws EOFException {
        return Double.longBitsToDouble(getLong());
    }

    public int read(byte[] b, int off, int len) throws EOFException {
        require(len);
        System.arraycopy(data, pos, b, off, len);
        pos += len;
        return len;
    }

    private long look(int n) throws EOFException {
        require(n);
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = (v << 8) | (data[pos + i] & 0xff);
        }
        looked = n;
        return v;
    }

    private void require(int n) throws EOFException {
        if (data.length - pos < n) {
            throw new EOFException("needs " + n + " bytes at " + pos + " of " + data.length);
        }
    }
}
