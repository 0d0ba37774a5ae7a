/*
 * Restores a log block's payload when its properties mark it as compressed. The block must carry
 * the "true" flag and name the deflate codec; any other codec name throws
 * IllegalArgumentException. Blocks without the flag are returned unchanged.
 */
package com.alibaba.tt.util;

import com.alibaba.timetunnel.compress.CompressionCodec;
import com.alibaba.timetunnel.compress.DeflateCompressionCodec;
import com.alibaba.timetunnel.compress.TTCompressException;
import com.alibaba.tt.client.TimeTunnelException;
import com.alibaba.tt.log.impl.TTLogBlock;

import java.util.Iterator;

/**
 * 解压
 */
public class DecompressUtil {

    /**
     * 解压需要的参数
     */
    public static final String COMPRESS_CODEC = "compress1";
    /**
     * The block property that must equal "true", ignoring case, before decompression is attempted.
     */
    public static final String NEED_DECOMPRESS = "__decompress_before_using__";

    /**
     * One shared codec instance, used by every call.
     */
    private static final CompressionCodec deflate = new DeflateCompressionCodec();

    public static byte[] decompress(TTLogBlock logBlock) throws TimeTunnelException {
        return decompress(logBlock.getBuffer(), logBlock.getProp(NEED_DECOMPRESS), logBlock.getProp(COMPRESS_CODEC));
    }

    public static byte[] decompress(byte[] data, String propNeedDecompress, String propCodec)
            throws TimeTunnelException {
        if ("true".equalsIgnoreCase(propNeedDecompress)) {
            if (!deflate.getName().equals(propCodec)) {
                throw new IllegalArgumentException("Unsupported decompress codec: " + propCodec);
            }

            Iterator<byte[]> it = null;
            try {
                it = deflate.decompress(data);
            } catch (TTCompressException e) {
                throw new TimeTunnelException(e);
            }

            // Returns only the first decompressed chunk, or null when the codec yields nothing.
            return it.hasNext() ? it.next() : null;
        }
        return data;
    }
}
