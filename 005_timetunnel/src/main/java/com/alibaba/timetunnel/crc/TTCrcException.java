/*
 * Checked exception from CrcUtils: getCrcAsLong throws it for a null payload, and verifyCheckSum
 * catches and logs that case.
 */
package com.alibaba.timetunnel.crc;

public class TTCrcException extends Exception {
    
    static final long serialVersionUID = -1L;

    public TTCrcException() {
        super(); 
    }

    public TTCrcException(String message, Throwable cause) {
        super(message, cause);
    }

    public TTCrcException(String message) {
        super(message);
    }

    public TTCrcException(Throwable cause) {
        super(cause);
    }

}
