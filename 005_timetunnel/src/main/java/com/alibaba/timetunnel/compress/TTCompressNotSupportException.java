/*
 * Checked exception for known codec names without an implementation, such as lz4 and zstd in
 * CodecLoader; it is also the parent of TTCompressNotFoundException.
 */
package com.alibaba.timetunnel.compress;

public class TTCompressNotSupportException extends Exception {
    static final long serialVersionUID = -1L;

    public TTCompressNotSupportException() {
        super();
    }

    public TTCompressNotSupportException(String message, Throwable cause) {
        super(message, cause);
    }

    public TTCompressNotSupportException(String message) {
        super(message);
    }

    public TTCompressNotSupportException(Throwable cause) {
        super(cause);
    }
}
