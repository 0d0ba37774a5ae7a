package com.alibaba.timetunnel.compress;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

/**
 * <per>The raw compression codec does not do actual compression or decompression.</per>
 * It will use {@link java.util.Collections#singletonList(Object)} to wrap the byte array in decompression.
 */
public final class RawCompressionCodec implements CompressionCodec {

    private final static RawCompressionCodec INSTANCE = new RawCompressionCodec();

    public static RawCompressionCodec getInstance() {
        return INSTANCE;
    }

    public int getCompressLevel() {
        return 0;
    }

    public String getName() {
        return CodecLoader.CompressNameEnum.NONE.getName();
    }

    public byte[] compress(Iterator<byte[]> input) throws IOException {
        return input.next();
    }

    public Iterator<byte[]> decompress(byte[] input) throws TTCompressException {
        return Collections.singletonList(input).iterator();
    }
}
