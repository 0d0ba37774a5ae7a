/*
 * A log message: a payload byte array plus a sorted map of string properties holding file metadata
 * (name, inode, md5, length, ctime, offset, host, encoding, size, line number) and transport
 * flags. Typed setters store each value as a string, and getters parse it back with a default when
 * it is absent. Before sending, getCompressedBuffer compresses the payload for a codec, records
 * the codec and an optional checksum in the properties, and caches the result. setBuffer and
 * resetCompressBuffer drop that cache and clear those two properties along with it.
 */
package com.alibaba.tt.log.impl;

import com.alibaba.timetunnel.compress.CodecLoader;
import com.alibaba.timetunnel.compress.CompressionCodec;
import com.alibaba.timetunnel.crc.TTCrcException;
import com.alibaba.timetunnel.utils.CrcUtils;
import com.alibaba.tt.exception.TTInvalidKeyException;
import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.queue.impl.MessageKey;
import com.alibaba.tt.util.Config;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class TTLogBlock
{
    /**
     * Each of these eleven keys is also listed in reservedkey, so setProp(String, String) refuses
     * them and the typed setters write them instead.
     */
    public static final String FILE_NAME = "file_name";
    public static final String FILE_INODE = "file_inode";
    public static final String FILE_MD5SUM = "file_md5sum";
    public static final String MESSAGE_SIZE = "message_size";
    public static final String MESSAGE_LINENUM = "message_linenum";
    public static final String MESSAEG_OFFSET = "message_offset";
    public static final String FILE_CTIME = "file_ctime";// in seconds
    public static final String FILE_LENGTH = "file_length";
    public static final String HOST_IP = "host_ip";
    public static final String ENCODING = "encoding";
    public static final String COMPRESS = "compress1";

    /**
     * setProp(String, String) refuses any key with this prefix as well; the payload checksum is
     * stored under one such key.
     */
    public static final String TT_RESERVED_PREFIX = "__TT_R_";
    public static final String TT_PAYLOAD_CHECKSUM = TT_RESERVED_PREFIX + "PL_CHKS";
    /**
     * The TreeMap keeps keys sorted; getProp() hands out this same map object, so a caller's
     * changes to it reach the block.
     */
    private Map<String, String> properties = new TreeMap<String, String>();// prop
    private static Set<String> reservedkey = new TreeSet<String>();

    static
    {
        reservedkey.add(FILE_NAME);
        reservedkey.add(FILE_CTIME);
        reservedkey.add(FILE_INODE);
        reservedkey.add(FILE_MD5SUM);
        reservedkey.add(MESSAGE_SIZE);
        reservedkey.add(MESSAEG_OFFSET);
        reservedkey.add(FILE_LENGTH);
        reservedkey.add(HOST_IP);
        reservedkey.add(ENCODING);
        reservedkey.add(COMPRESS);
        reservedkey.add(MESSAGE_LINENUM);
    }

    public TTLogBlock()
    {
    }

    /**
     * Fills all file metadata in one go. The key stays null and the compressed cache starts empty,
     * so getCompressedBuffer builds it on first use.
     */
    public TTLogBlock(byte[] buffer, String encoding, long offset, long originalsize, String IP, String filename, int inode, String md5, long filesize, long ctime)
    {
        properties.put(FILE_CTIME, String.valueOf(ctime));
        properties.put(FILE_INODE, String.valueOf(inode));
        properties.put(FILE_LENGTH, String.valueOf(filesize));
        properties.put(FILE_MD5SUM, md5);
        properties.put(FILE_NAME, filename);
        properties.put(HOST_IP, IP);
        properties.put(MESSAEG_OFFSET, String.valueOf(offset));
        properties.put(ENCODING, encoding);
        // setBuffer also clears any cached compressed data and sets MESSAGE_SIZE to buffer.length,
        // or 0 for null, so the original size is put after it.
        this.setBuffer(buffer);
        properties.put(MESSAGE_SIZE, String.valueOf(originalsize));
        this.key = null;
    }

    private volatile byte[] buffer;
    private volatile CompressionCodec lastCompressionCodec = null; // Update before use compressedBuffer.
    /**
     * Result of the last getCompressedBuffer rebuild, or the raw buffer itself when it was not
     * compressed; null means the next call must rebuild it.
     */
    private volatile byte[] compressedBuffer = null;

    private MessageKey key;

    /**
     * buffer 一旦赋值后,就不要再进行修改,使用clone方法 否则,在使用MsgWrapper的reset进行重置检测时,由于buffer是存放在外面的reference,(最后1条消息)会出现问题
     * 
     * @param buffer
     * @return current object
     */
    public synchronized TTLogBlock setBuffer(byte[] buffer)
    {
        // Keeps the array reference without copying it, clears the compressed cache, COMPRESS and
        // the checksum, then sets MESSAGE_SIZE to the new length, e.g. "1024" for a 1024-byte
        // array.
        this.buffer = buffer;
        this.resetCompressBuffer();
        this.setMessageSize(buffer == null ? 0 : buffer.length);
        return this;
    }

    public TTLogBlock setFilename(String filename)
    {
        this.properties.put(FILE_NAME, filename);
        return this;
    }

    public TTLogBlock setOffset(long offset)
    {
        this.properties.put(MESSAEG_OFFSET, String.valueOf(offset));
        return this;
    }

    public TTLogBlock setFilesize(long filesize)
    {
        this.properties.put(FILE_LENGTH, String.valueOf(filesize));
        return this;
    }

    /**
     * @see TTLogBlock#setFilectimeInSeconds(long)
     */
    @Deprecated
    public TTLogBlock setFilectime(long filectime)
    {
        // Only a value with as many digits as the current time in seconds passes; a millisecond
        // value, three digits longer, fails with IllegalArgumentException.
        Preconditions.checkArgument(checkTimeInSeconds(filectime), "the param must be in Seconds.");
        this.properties.put(FILE_CTIME, String.valueOf(filectime));
        return this;
    }

    public TTLogBlock setFilectimeInSeconds(long filectimeInSeconds)
    {
        Preconditions.checkArgument(checkTimeInSeconds(filectimeInSeconds), "the param must be in Seconds.");
        this.properties.put(FILE_CTIME, String.valueOf(filectimeInSeconds));
        return this;
    }

    public TTLogBlock setFilectimeInMillis(long filectimeInMillis)
    {
        Preconditions.checkArgument(checkTimeInMillis(filectimeInMillis), "the param must be in millis.");
        // Stored in seconds: integer division by 1000 drops the sub-second part, so a value ending
        // in 999 loses those 999 ms.
        this.properties.put(FILE_CTIME, String.valueOf(filectimeInMillis / 1000));
        return this;

    }

    public TTLogBlock setFilectime(String filectime, String dateFormat)
    {
        // Null or empty filectime, and a null dateFormat, are rejected before any parsing.
        Preconditions.checkArgument(filectime != null && filectime.length() > 0, "the param dateFormat must not be null or empty");
        Preconditions.checkNotNull(dateFormat, "the param dateFormat must not be null");

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        long result;
        try
        {
            // The SimpleDateFormat is given no time zone, so the text is read in the JVM default
            // zone and cut to whole seconds; a ParseException becomes IllegalArgumentException.
            result = sdf.parse(filectime).getTime() / 1000;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
        this.properties.put(FILE_CTIME, String.valueOf(result));
        return this;
    }

    public TTLogBlock setEncoding(String encoding)
    {
        this.properties.put(ENCODING, encoding);
        return this;
    }

    public TTLogBlock setInode(int inode)
    {
        this.properties.put(FILE_INODE, String.valueOf(inode));
        return this;
    }

    public TTLogBlock setMD5(String md5)
    {
        this.properties.put(FILE_MD5SUM, md5);
        return this;
    }

    public TTLogBlock setIP(String ip)
    {
        this.properties.put(HOST_IP, ip);
        return this;
    }

    public TTLogBlock setKey(MessageKey key)
    {
        this.key = key;
        return this;
    }

    /**
     * writer need set,reader get
     * 
     * @param size
     * @return current object
     */
    public TTLogBlock setMessageSize(long size)
    {
        this.properties.put(MESSAGE_SIZE, String.valueOf(size));
        return this;
    }
    public TTLogBlock setMessageLineNum(long lineNum)
    {
        this.properties.put(MESSAGE_LINENUM, String.valueOf(lineNum));
        return this;
    }
    /**
     * Package-private: swaps in the caller's map as is, so reserved keys such as COMPRESS arrive
     * without any check.
     */
    TTLogBlock setProp(Map<String, String> props)
    {
        this.properties = props;
        return this;
    }

    public byte[] getBuffer()
    {
        return this.buffer;
    }

    /**
     * @param compressionCodec
     * @return Compressed buffer
     * @throws TTQueueException
     */
    synchronized byte[] getCompressedBuffer(CompressionCodec compressionCodec) throws TTQueueException
    {
        if (compressionCodec == null)
        {
            throw new TTQueueException("compressionCodec can't be null");
        }

        // The comparison is by reference, so a different codec object, even of the same kind,
        // drops the cache together with COMPRESS and the checksum.
        if (compressionCodec != lastCompressionCodec)
        {
            this.resetCompressBuffer(); // Pirates can send messages to multiple queues, it's necessary to resetBuffer() every
                                        // time when duplicate sending.
        }

        if (compressedBuffer == null)
        {
            // Only payloads longer than the configured threshold go through the codec; at or below
            // it the raw bytes are used. buffer must be non-null here or this throws
            // NullPointerException.
            if (buffer.length > Config.getTtCompressSizeThreshold())
            {
                try
                {
                    compressedBuffer = compressionCodec.compress(Collections.singleton(buffer).iterator());

                    // The NONE codec still runs compress, but no COMPRESS property is recorded for
                    // its output.
                    if (!CodecLoader.CompressNameEnum.NONE.getName().equals(compressionCodec.getName())) // for compressed
                    {
                        properties.put(COMPRESS, compressionCodec.getName());
                    }
                    else
                    // for none_compress: a COMPRESS property left from an earlier sending is no longer needed
                    {
                        properties.remove(COMPRESS);
                    }
                }
                catch (IOException e) // TTCompressException wrapped to IOException
                {
                    // An IOException from the codec is not passed on; the block falls back to the
                    // raw payload below.
                    compressedBuffer = null;
                }
            }

            // Small payloads also land here: compressedBuffer then shares the caller's array, and
            // COMPRESS is removed so readers do not try to decompress it.
            if (compressedBuffer == null) // for none_compress/conpress_fail
            {
                compressedBuffer = buffer;
                properties.remove(COMPRESS);
            }

            // The checksum covers the bytes actually sent, compressed or raw, and is taken only
            // when checksums are on and that length exceeds its own threshold; a CRC failure
            // aborts with TTQueueException.
            if (Config.isPayloadChecksumOn() && (compressedBuffer.length > Config.getTtChecksumSizeThreshold()))
            {
                try
                {
                    properties.put(TT_PAYLOAD_CHECKSUM, CrcUtils.getCrcAsString(compressedBuffer));
                }
                catch (TTCrcException crce)
                {
                    throw new TTQueueException("checkSum get error. " + crce.getMessage(), crce);
                }
            }

            // Set only after a rebuild, so further calls with the same codec return the cached
            // array without compressing again.
            lastCompressionCodec = compressionCodec;
        }

        return compressedBuffer;
    }

    /**
     * Clears the cache and both properties derived from it so the next getCompressedBuffer
     * rebuilds them; lastCompressionCodec is kept, which is harmless because a null cache forces a
     * rebuild anyway.
     */
    public void resetCompressBuffer()
    {
        compressedBuffer = null;
        properties.remove(TT_PAYLOAD_CHECKSUM);
        properties.remove(COMPRESS);
    }

    public String getEncoding()
    {
        return properties.get(ENCODING);
    }

    /**
     * @return the offset
     */
    public long getOffset()
    {
        // A missing offset reads as -1, as do inode and file length below; a stored non-numeric
        // value throws NumberFormatException.
        return Long.parseLong(Optional.fromNullable(properties.get(MESSAEG_OFFSET)).or("-1"));
    }

    public String getFilename()
    {
        return properties.get(FILE_NAME);
    }

    public int getInode()
    {
        return Integer.parseInt(Optional.fromNullable(properties.get(FILE_INODE)).or("-1"));
    }

    public long getFilesize()
    {
        return Long.parseLong(Optional.fromNullable(properties.get(FILE_LENGTH)).or("-1"));
    }

    /**
     * 用于调用者设置提交标记,实际上使用MessageSet的ack方法,只有全部ack后,整个Message才会被提交
     * 
     * @return key receiver need It is used to store pos information
     */
    public MessageKey getKey()
    {
        return key;
    }

    public String getMD5()
    {
        return properties.get(FILE_MD5SUM);
    }

    public long getMessageSize()
    {
        Long value = 0L;
        // A missing size or line number reads as 0, unlike offset, inode and length.
        if (null != properties.get(MESSAGE_SIZE))
        {
            value = Long.parseLong(properties.get(MESSAGE_SIZE));
        }
        return value;
    }

    public long getMessageLineNum()
    {
        Long value = 0L;
        if (null != properties.get(MESSAGE_LINENUM))
        {
            value = Long.parseLong(properties.get(MESSAGE_LINENUM));
        }
        return value;
    }
    public String getIP()
    {
        return properties.get(HOST_IP);
    }

    public long getCTime()
    {
        // A missing ctime reads as 0.
        return Long.parseLong(Optional.fromNullable(properties.get(FILE_CTIME)).or("0"));
    }

    public String getProp(String key)
    {
        return properties.get(key);
    }

    // reserved keys and keys with the reserved prefix are rejected
    public void setProp(String key, String value) throws TTInvalidKeyException
    {
        // A null key throws NullPointerException, since TreeSet.contains uses natural ordering.
        // The typed setters and getCompressedBuffer write reserved keys without passing through
        // this check.
        if (reservedkey.contains(key) || key.startsWith(TT_RESERVED_PREFIX))
        {
            throw new TTInvalidKeyException(key + " is reserved,please use anothor key instead.");
        }
        properties.put(key, value);
    }

    public Map<String, String> getProp()
    {
        return properties;
    }

    /**
     * Read once when the class loads, and used only for its digit count by the two checks below.
     */
    static final long currentMills = System.currentTimeMillis();

    // compares the number of digits with the current time in millis
    boolean checkTimeInMillis(long time)
    {
        // When currentMills has 13 digits, a 10-digit seconds value fails here; the minus sign of
        // a negative value counts as one character.
        return String.valueOf(time).length() == String.valueOf(currentMills).length();
    }

    // compares the number of digits with the current time in seconds
    boolean checkTimeInSeconds(long time)
    {
        return String.valueOf(time).length() == String.valueOf(currentMills / 1000).length();
    }

}
