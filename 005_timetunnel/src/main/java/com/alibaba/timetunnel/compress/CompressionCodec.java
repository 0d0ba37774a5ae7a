package com.alibaba.timetunnel.compress;

import java.io.IOException;
import java.util.Iterator;

/**
 * <per>some notes on defining the compression codec interface:</per>
 * 
 * <prev>The compression codec is responsible for compressing and decompressing the session data.</prev>
 * Each compression algorithm should take no more than two arguments in the constructor. The compression algorithms
 * should support the following schemes to create instances: 1. By specifying no argument in the constructor and in this
 * case it will use the default compression level 1. 2. By specifying the compression level in the constructor.
 * Compression is accomplished by {@link #compress(Iterator)} and the decompression is accomplished by
 * {@link #decompress(byte[])}.
 */
public interface CompressionCodec {
    /**
     * Get the name of the compression algorithm.
     */
    String getName();

    /**
     * Get the compression level for the compression algorithm.
     */
    int getCompressLevel();

    /**
     * Compress the byte arrays by iteratively pulling the object from the iterator.
     */
    byte[] compress(Iterator<byte[]> input) throws IOException;

    /**
     * Decompress a block of serialized bytes input into a iterator of byte arrays. When an error occurred during the
     * decompress process, TTCompressException should be thrown.
     */
    Iterator<byte[]> decompress(byte[] input) throws TTCompressException;
}
