/*
 * Raised by CodecLoader.load when the name is null, empty or matches no codec; extending
 * TTCompressNotSupportException lets one catch handle unknown and unsupported names alike.
 */
package com.alibaba.timetunnel.compress;

public class TTCompressNotFoundException extends TTCompressNotSupportException {
    
    static final long serialVersionUID = -1L;

    public TTCompressNotFoundException() {
        super();
    }

    public TTCompressNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public TTCompressNotFoundException(String message) {
        super(message);
    }

    public TTCompressNotFoundException(Throwable cause) {
        super(cause);
    }
}
