/*
 * Checked exception thrown by the client factories, CodecLoader and the consumer iterator methods;
 * its constructors mirror Exception's four forms.
 */
package com.taobao.timetunnel.client;

public class TimeTunnelClientException extends Exception {
    static final long serialVersionUID = -1;
    public TimeTunnelClientException(){
        super();
    }

    public TimeTunnelClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public TimeTunnelClientException(String message) {
        super(message);
    }

    public TimeTunnelClientException(Throwable cause) {
        super(cause);
    }
}
