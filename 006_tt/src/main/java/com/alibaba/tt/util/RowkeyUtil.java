/*
 * Converts and compares 16-byte row keys and their text form. The key layout is a 2-byte
 * partition, an 8-byte timestamp in seconds at bytes 2 to 9, a 4-byte int at bytes 10 to 13, and a
 * 2-byte short at bytes 14 to 15. The text form is those four numbers in decimal, separated by
 * single spaces. Builders write each field high byte first, and the helpers derive neighbouring
 * keys by changing one field while copying the rest.
 */
package com.alibaba.tt.util;

import com.alibaba.tt.log.TTLog;
import com.google.common.base.Strings;

import java.util.Date;

public class RowkeyUtil {

    public static final String ROWKEY_SPLIT_M = " ";

    /**
     * Expects a key of at least 16 bytes and reads each field into its own buffer before
     * formatting.
     */
    public static String toStringRowkey(byte[] key) {
        byte[] b1 = new byte[2];
        b1[0] = key[0];
        b1[1] = key[1];

        byte[] b2 = new byte[8];
        b2[0] = key[2];
        b2[1] = key[3];
        b2[2] = key[4];
        b2[3] = key[5];
        b2[4] = key[6];
        b2[5] = key[7];
        b2[6] = key[8];
        b2[7] = key[9];

        byte[] b3 = new byte[4];
        b3[0] = key[10];
        b3[1] = key[11];
        b3[2] = key[12];
        b3[3] = key[13];

        byte[] b4 = new byte[2];
        b4[0] = key[14];
        b4[1] = key[15];

        String s1 = String.valueOf(ByteUtil.toShort(b1));
        String s2 = String.valueOf(ByteUtil.toLong(b2));
        String s3 = String.valueOf(ByteUtil.toInt(b3));
        String s4 = String.valueOf(ByteUtil.toShort(b4));

        return s1 + ROWKEY_SPLIT_M + s2 + ROWKEY_SPLIT_M + s3 + ROWKEY_SPLIT_M + s4;
    }

    public static byte[] toBytesRowkey(String messageKey) {
        // Any item past the fourth is ignored, and a non-numeric field throws
        // NumberFormatException.
        String[] items = messageKey.split(ROWKEY_SPLIT_M);
        if (items == null || items.length < 4) {
            throw new IllegalArgumentException("Rowkey format error: " + messageKey);
        }

        byte[] rowkey = new byte[16];
        short p1 = Short.parseShort(items[0]);
        // For example, "20 1123412341 123213 12" gives 0x00 0x14 here and 0x00 0x0C in bytes 14
        // and 15.
        rowkey[0] = (byte) ((p1 >> 8) & 0xFF);
        rowkey[1] = (byte) (p1 & 0xFF);

        long p2 = Long.parseLong(items[1]);
        int c = 2;
        for (int i = 0; i < 8; i++) {
            // Shifting by 56, 48 and so on down to 0 puts the most significant byte first.
            rowkey[c++] = (byte) (p2 >>> (56 - (i * 8)));
        }

        int p3 = Integer.parseInt(items[2]);
        int c1 = 10;
        for (int i = 0; i < 4; i++) {
            rowkey[c1++] = (byte) (p3 >>> (24 - (i * 8)));
        }

        short p4 = Short.parseShort(items[3]);
        rowkey[14] = (byte) ((p4 >> 8) & 0xFF);
        rowkey[15] = (byte) (p4 & 0xFF);

        return rowkey;
    }

    public static byte[] getRowkeyTimeAfter(byte[] key, int sec) {
        byte[] b2 = new byte[8];
        b2[0] = key[2];
        b2[1] = key[3];
        b2[2] = key[4];
        b2[3] = key[5];
        b2[4] = key[6];
        b2[5] = key[7];
        b2[6] = key[8];
        b2[7] = key[9];

        Long keytime = ByteUtil.toLong(b2);
        // Adds whole seconds to the timestamp field. The copy below keeps every other byte from
        // the input key, which must be at least 16 bytes long.
        keytime += sec;

        byte[] res = new byte[16];
        System.arraycopy(key, 0, res, 0, res.length);
        int c = 2;
        for (int i = 0; i < 8; i++) {
            res[c++] = (byte) (keytime >>> (56 - (i * 8)));
        }
        return res;
    }

    public static byte[] getNextRowkey(byte[] key) {
        byte[] tmp = new byte[16];

        byte[] b4 = new byte[2];
        b4[0] = key[14];
        b4[1] = key[15];
        short bid = ByteUtil.toShort(b4);
        // Short arithmetic wraps, so 32767 becomes -32768; otherwise the value goes up by one, for
        // example 5 to 6.
        bid++;

        // Copies bytes 0 to 13 unchanged, so only the last field differs.
        System.arraycopy(key, 0, tmp, 0, 14);
        tmp[14] = (byte) ((bid >> 8) & 0xFF);
        tmp[15] = (byte) (bid & 0xFF);
        return tmp;
    }

    public static String getNextRowkey(String key) {
        byte[] bytekey = toBytesRowkey(key);
        byte[] nextkey = getNextRowkey(bytekey);
        return toStringRowkey(nextkey);
    }

    /**
     * 根据时间获得key
     *
     * @param pid
     * @param date
     * @return
     */
    public static byte[] getRowkeyByTime(int pid, Date date) {
        // Integer division drops the milliseconds, so 1500 ms gives 1 second.
        long time = date.getTime() / 1000;
        return getRowkeyByTime(pid, time);
    }

    /**
     * 根据时间获得key
     *
     * @param pid
     * @param time 时间戳，以秒为单位
     * @return
     */
    public static byte[] getRowkeyByTime(int pid, long time) {
        // Bytes 10 to 15 stay zero, giving the lowest key for that partition and second. Only the
        // low 16 bits of pid are kept.
        byte[] res = new byte[16];
        res[0] = (byte) (pid >> 8 & 0xFF);
        res[1] = (byte) (pid & 0xFF);
        int c = 2;
        for (int i = 0; i < 8; i++) {
            res[c++] = (byte) (time >>> (56 - (i * 8)));
        }
        return res;
    }

    public static byte[] getRowkeyByTime(TTLog log, int index, Date date) {
        // The partition comes from the queue at the given index of the log's queues.
        int pid = log.getQC().getQueues()[index].getQueueBean().getPartition();
        long time = date.getTime() / 1000;
        return getRowkeyByTime(pid, time);
    }

    public static byte[] getRowkeyByTime(TTLog log, int index, long time) {
        int pid = log.getQC().getQueues()[index].getQueueBean().getPartition();
        return getRowkeyByTime(pid, time);
    }

    public static long getTimeFromRowkey(String rowkey) {
        // Takes the text between the first and second spaces. For "20 1123412341 123213 12" that
        // is 1123412341. Input with fewer than two spaces makes substring throw.
        int s = rowkey.indexOf(' ');
        int e = rowkey.indexOf(' ', s + 1);
        return Long.parseLong(rowkey.substring(s + 1, e));
    }

    public static void main(String[] args) {
        System.out.println(RowkeyUtil.getTimeFromRowkey("20 1123412341 123213 12"));
    }

    /**
     * get partition from rowkey
     *
     * @param offset
     * @return partition
     */
    public static short getPidByRowkey(byte[] offset) {
        // The offset array is passed whole to ByteUtil.toShort.
        return ByteUtil.toShort(offset);
    }

    /**
     * Reads 8 bytes starting at index 2.
     */
    public static long getTimeStampByRowkey(byte[] offset) {
        return ByteUtil.toLong(offset, 2, 8);
    }

    /**
     * compare rowkey with humanview?
     *
     * @param humanOffset1
     * @param humanOffset2
     * @return rowkey1 - rowkey2
     */
    public static int compareRowkeyAsString(String humanOffset1, String humanOffset2) {
        if (Strings.isNullOrEmpty(humanOffset1) || Strings.isNullOrEmpty(humanOffset2)) {
            throw new IllegalArgumentException("offset must be not null or empty.");
        }

        String[] items1 = humanOffset1.split(ROWKEY_SPLIT_M);
        String[] items2 = humanOffset2.split(ROWKEY_SPLIT_M);

        // Both keys must split into exactly four fields; the fields are then compared numerically
        // from left to right.
        if (items1.length == 4 && items2.length == 4) {
            short p11 = Short.parseShort(items1[0]);
            short p21 = Short.parseShort(items2[0]);
            if (p11 != p21) {
                return p11 - p21;
            }

            long p12 = Long.parseLong(items1[1]);
            long p22 = Long.parseLong(items2[1]);
            if (p12 != p22) {
                // The long field gives -1 or 1 instead of a subtraction, because the difference of
                // two longs may not fit in an int.
                return p12 < p22 ? -1 : 1;
            }

            int p13 = Integer.parseInt(items1[2]);
            int p23 = Integer.parseInt(items2[2]);
            if (p13 != p23) {
                return p13 - p23;
            }

            short p14 = Short.parseShort(items1[3]);
            short p24 = Short.parseShort(items2[3]);
            // For example, "20 100 5 1" against "20 100 5 3" returns -2.
            return p14 - p24;
        } else {
            throw new IllegalArgumentException("not valid offset.");
        }
    }

    /**
     * @param rowkey1
     * @param rowkey2
     * @return rowkey1 - rowkey2
     */
    public static int compareRowkeyAsBinary(byte[] rowkey1, byte[] rowkey2) {
        if (rowkey1 == null || rowkey2 == null) {
            throw new IllegalArgumentException("rowkey must be not null.");
        }

        return compareRowkeyAsBinary(rowkey1, 0, rowkey1.length, rowkey2, 0, rowkey2.length);
    }

    public static int compareRowkeyAsBinary(byte[] buffer1, int offset1, int length1, byte[] buffer2, int offset2,
                                            int length2) {
        int end1 = offset1 + length1;
        int end2 = offset2 + length2;
        // Compares unsigned bytes, so 0x80 sorts after 0x7F. When one range is a prefix of the
        // other, the shorter one sorts first.
        for (int i = offset1, j = offset2; i < end1 && j < end2; i++, j++) {
            int a = (buffer1[i] & 0xFF);
            int b = (buffer2[j] & 0xFF);
            if (a != b) {
                return a - b;
            }
        }

        return length1 - length2;
    }

    /**
     * check offset by rowkey
     *
     */
    public static void checkOffset(short pid, byte[] offset) {
        // The key's partition must equal pid, and then its timestamp is checked.
        if (pid != getPidByRowkey(offset)) {
            throw new IllegalArgumentException("offset mismatch with pid! pid=" + pid + " ,offset="
                    + toStringRowkey(offset));
        }
        checkOffsetDate(offset);
    }

    public static void checkOffsetDate(byte[] offset) {
        // Rejects timestamps at or beyond now plus 259200 seconds, which is 3 days. Both sides are
        // in seconds.
        if (getTimeStampByRowkey(offset) >= ((System.currentTimeMillis() / 1000) + 3 * 24 * 3600)) {
            throw new IllegalArgumentException("不支持3天后的offset，请检查offset(秒数)是否正确. offset=" + toStringRowkey(offset));
        }
    }
}
