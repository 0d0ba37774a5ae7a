/*
 * Checked exception from CompressionCodec.decompress; DeflateCompressionCodec wraps any
 * decompression failure in it, and the constructors only pass values to Exception.
 */
package com.alibaba.timetunnel.compress;

public class TTCompressException extends Exception {
    static final long serialVersionUID = -1L;

    public TTCompressException() {
        super();
    }

    public TTCompressException(String message, Throwable cause) {
        super(message, cause);
    }

    public TTCompressException(String message) {
        super(message);
    }

    public TTCompressException(Throwable cause) {
        super(cause);
    }
}
