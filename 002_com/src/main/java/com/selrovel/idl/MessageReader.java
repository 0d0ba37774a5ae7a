/*
 * Decodes a MessagePack-style byte stream from an Input into plain Java values. These are Integer
 * or Long, Float or Double, Boolean, null, byte[] for raw data, Object[] for arrays, HashMap for
 * maps, and Date for the 0xc1 tag. getNextValue reads one tag byte and getNextType classifies it.
 * A type-specific reader then consumes the payload, recursing into getNextValue for array elements
 * and map entries. The tag arrives as a sign-extended byte, which is why tags are compared after
 * masking with 0xFF.
 */
package com.selrovel.idl;

import com.selrovel.idl.msgpacklite.ValueType;
import com.selrovel.idl.msgpacklite.unpacker.Input;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MessageReader {

    private final Input in;

    public MessageReader(Input in) {
        this.in = in;
    }


    /**
     * Returns false for 0xc2, true for 0xc3 and null for any other tag.
     */
    protected Boolean readBoolean(int c) {
        if ((c & 0xFF) == (((byte) 0xc2) & 0xFF)) {
            return false;
        } else if ((c & 0xFF) == (((byte) 0xc3) & 0xFF)) {
            return true;
        }
        return null;
    }

    /**
     * 判断是否还有数据可读
     *
     * @return boolean
     */
    public boolean hasMore() {
        return in.hasMore();
    }

    /**
     * 获取下一个值
     *
     * @return Object
     * @throws IOException
     */
    public Object getNextValue() throws IOException {
        // Null is returned both at the end of input and for a nil value, so only hasMore tells the
        // two apart.
        if (!hasMore()) {
            return null;
        }
        int b = in.readByte();
        ValueType t = getNextType(b);
        switch (t) {
            case NIL: {
                return null;
            }
            case DATE: {
                return readDate(b);
            }
            case BOOLEAN: {
                return readBoolean(b);
            }
            case INTEGER: {
                return readInteger(b);
            }
            case FLOAT: {
                return readFloat(b);
            }
            case ARRAY: {
                return readArray(b);
            }
            case MAP: {
                return readMap(b);
            }
            case RAW: {
                return readRaw(b);
            }
        }
        return null;
    }


    /**
     * 16-bit lengths are read signed and shifted back to unsigned before the bounds check, so a
     * stored 0xFFFF reads as -1 and becomes 65535.
     */
    private int readShortCount() throws IOException {
        int count = readShort();
        if (count < 0) {
            return available(count + 65536);
        } else {
            return available(count);
        }
    }

    /**
     * Widens a signed byte length to the range 0 to 255, so -56 becomes 200.
     */
    private int readByteCount() throws IOException {
        int count = readByte();
        if (count < 0) {
            return count + 256;
        } else {
            return count;
        }
    }

    /**
     * A 32-bit length above Integer.MAX_VALUE reads as negative and is refused by available.
     */
    private int readIntCount() throws IOException {
        return available(readInt());
    }

    /**
     * A count is refused before anything is allocated for it when it is negative or exceeds the
     * bytes left, as each byte, element or entry it counts takes at least one byte.
     */
    private int available(int count) throws IOException {
        if (count < 0 || count > in.remaining()) {
            throw new IOException("Invalid count: " + count + ", bytes left: " + in.remaining());
        }
        return count;
    }


    private Object readRaw(int b) throws IOException {
        int count = 0;
        // raw([a0:bf])
        if ((b & 0xE0) == (((byte) 0xa0) & 0xFF)) {
            // The short raw form keeps its length in the low five bits, so tag 0xa5 means 5 bytes
            // follow.
            count = b & 0x1F;

        }
        // raw8:d9/c4, raw16:da/c5, raw32:db/c6
        else if ((b & 0xFF) == (((byte) 0xd9) & 0xFF) || (b & 0xFF) == (((byte) 0xc4) & 0xFF)) {
            // Each raw width accepts two tags, 0xd9 to 0xdb and 0xc4 to 0xc6, and both are decoded
            // the same way.
            count = readByteCount();
        } else if ((b & 0xFF) == (((byte) 0xda) & 0xFF) || (b & 0xFF) == (((byte) 0xc5) & 0xFF)) {
            count = readShortCount();
        } else if ((b & 0xFF) == (((byte) 0xdb) & 0xFF) || (b & 0xFF) == (((byte) 0xc6) & 0xFF)) {
            count = readIntCount();
        } else {
            throw new IOException("Invalid Array count: " + b);
        }

        if (count == 0) {
            return new byte[0];
        } else {
            byte[] buff = new byte[count];
            // Raw data comes back as bytes; Converter.cast turns a byte[] into a String only when
            // the target is String.
            in.read(buff, 0, count);
            return buff;
        }
    }

    private byte readByte() throws IOException {
        byte value = in.readByte();
        in.advance();
        return value;
    }

    private short readShort() throws IOException {
        short value = in.getShort();
        in.advance();
        return value;
    }

    private int readInt() throws IOException {
        int value = in.getInt();
        in.advance();
        return value;
    }

    private long readLong() throws IOException {
        long value = in.getLong();
        in.advance();
        return value;
    }

    private float readFloat() throws IOException {
        float value = in.getFloat();
        in.advance();
        return value;
    }

    private double readDouble() throws IOException {
        double value = in.getDouble();
        in.advance();
        return value;
    }

    private Object readMap(int b) throws IOException {
        int count = 0;
        // map([80:8f])
        if ((b & 0xF0) == (((byte) 0x80) & 0xFF)) {
            // In the short map form the low four bits give the entry count, so 0x82 holds two
            // key-value pairs.
            count = b & 0xF;

        } else if ((b & 0xFF) == (((byte) 0xde) & 0xFF)) {
            count = readShortCount();
        } else if ((b & 0xFF) == (((byte) 0xdf) & 0xFF)) {
            count = readIntCount();
        } else {
            throw new IOException("Invalid Array count: " + b);
        }
        Map objects = new HashMap();
        for (int i = 0; i < count; i++) {
            // Each key and then its value are read recursively, in order; a repeated key keeps the
            // later value, and a nil key is stored under null.
            Object key = getNextValue();
            Object value = getNextValue();
            objects.put(key, value);
        }
        return objects;
    }

    private Object readArray(int b) throws IOException {
        int count = 0;
        // array([90:9f])
        if ((b & 0xF0) == (((byte) 0x90) & 0xFF)) {
            // In the short array form the low four bits give the element count, so 0x93 holds
            // three values.
            count = b & 0xF;

        } else if ((b & 0xFF) == (((byte) 0xdc) & 0xFF)) {
            count = readShortCount();
        } else if ((b & 0xFF) == (((byte) 0xdd) & 0xFF)) {
            count = readIntCount();
        } else {
            throw new IOException("Invalid Array count: " + b);
        }
        Object[] objects = new Object[count];
        for (int i = 0; i < count; i++) {
            objects[i] = getNextValue();
        }
        return objects;
    }

    /**
     * Read float.
     *
     * @param b the b
     * @return the object
     * @throws IOException the io exception
     */
    private Object readFloat(int b) throws IOException {
        // ca:float, cb: double
        switch (b & 0xFF) {
            // 0xca yields a Float and 0xcb a Double; any other tag throws.
            case 0xca: {
                return readFloat();
            }
            case 0xcb: {
                return readDouble();
            }
        }
        throw new IOException("Invalid Float: " + b);
    }

    /**
     * Read integer.
     *
     * @param b the b
     * @return the object
     * @throws IOException the io exception
     */
    private Object readInteger(int b) throws IOException {
        // Positive single-byte integer: the tag itself is the value, so 0x05 gives 5.
        if ((b & 0x80) == 0) {
            return b;
        }
        // Negative single-byte integer: sign extension already gives the value, so tag 0xff
        // arrives as -1 and is returned as -1.
        if ((b & 0xE0) == (0xE0 & 0xFF)) {
            return b;
        }
        // signed int
        // d0:int8, d1:int16, d2:int32, d3:int64
        // unsigned int
        // cc:uint8, cd:uint16, ce:uint32, cf:uint64
        switch (b & 0xFF) {
            case 0xcc: //  unsigned int 8
            {
                // Unsigned widths are read signed and then corrected, so a stored 0xFF reads as -1
                // and returns 255.
                byte bv = readByte();
                if (bv < 0) {
                    return bv + 256;
                } else {
                    return (int) bv;
                }
            }
            case 0xcd: // unsigned int 16
            {
                short sv = readShort();
                if (sv < 0) {
                    return sv + 65536;
                } else {
                    return (int) sv;
                }
            }
            case 0xce: //  unsigned int 32
            {
                int iv = readInt();
                if (iv < 0) {
                    // Adding 2^32 widens the result to Long, so -1 becomes 4294967295, while
                    // non-negative values stay Integer.
                    return iv + 4294967296L;
                } else {
                    return iv;
                }
            }
            // Both 64-bit forms return the raw long, so a uint64 above Long.MAX_VALUE comes back
            // negative.
            case 0xcf://  unsigned int 64
            case 0xd3: // signed int 64
                return readLong();

            // Signed widths keep their sign, so an int8 payload of 0x80 gives -128.
            case 0xd0: // signed int 8
                return (int) readByte();
            case 0xd1: // signed int 16
                return (int) readShort();
            case 0xd2: // signed int 32
                return readInt();
        }
        throw new IOException("Invalid byte: " + b);
    }

    /**
     * Read date.
     *
     * @param b the b
     * @return the object
     * @throws IOException the io exception
     */
    private Object readDate(int b) throws IOException {
        // The date payload is a long count of milliseconds since the epoch, which is what new
        // Date(long) takes.
        long v = readLong();
        return new java.util.Date(v);
    }

    /**
     * Gets the next type.
     *
     * @param b the b
     * @return the next type
     * @throws IOException the io exception
     */
    public ValueType getNextType(int b) throws IOException {
        // direct-bit pattern
        // 0xxxxxxx
        if ((b & 0x80) == 0) {
            // The five single-byte forms are recognized from their high bits; any tag not matched
            // there goes to the byte-coded switch below.
            return ValueType.INTEGER;//INTEGER
        } else if ((b & 0xE0) == (0xE0 & 0xFF)) {    //   111xxxxx
            return ValueType.INTEGER;
        } else if ((b & 0xE0) == (0xA0 & 0xFF)) {    // 101xxxxx
            return ValueType.RAW;
        } else if ((b & 0xF0) == (0x90 & 0xFF))
        {    // 1001xxxx
            return ValueType.ARRAY;
        } else if ((b & 0xF0) == (0x80 & 0xFF))
        {    // 1000xxxx
            return ValueType.MAP;
        }
        // byte_encode
        switch (b & 0xFF) {
            case 0xc0:
                return ValueType.NIL;
            case 0xc1:
                // 0xc1 is taken as a date tag followed by a long.
                return ValueType.DATE;
            case 0xc2:
            case 0xc3:
                return ValueType.BOOLEAN;
            case 0xc4:
            case 0xc5:
            case 0xc6:
            case 0xd9:
            case 0xda:
            case 0xdb:
                return ValueType.RAW;
            case 0xca:
            case 0xcb:
                return ValueType.FLOAT;
            case 0xcc:
            case 0xcd:
            case 0xce:
            case 0xcf:
            case 0xd0:
            case 0xd1:
            case 0xd2:
            case 0xd3:
                return ValueType.INTEGER;
            case 0xdc:
            case 0xdd:
                return ValueType.ARRAY;
            case 0xde:
            case 0xdf:
                return ValueType.MAP;
        }
        // Tags not listed, such as 0xc7 to 0xc9 or 0xd4 to 0xd8, are refused.
        throw new IOException("Invalid byte: " + b);
    }


}
