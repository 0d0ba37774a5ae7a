/*
 * Unchecked exception with the four usual constructors, so it can leave any method without being
 * declared in a throws clause.
 */
package com.alibaba.tt.client;

public class RemoteChecksumFailException extends RuntimeException {

    static final long serialVersionUID = -1L;

    public RemoteChecksumFailException() {
        super();
    }

    public RemoteChecksumFailException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public RemoteChecksumFailException(String s) {
        super(s);
    }

    public RemoteChecksumFailException(Throwable throwable) {
        super(throwable);
    }

}
