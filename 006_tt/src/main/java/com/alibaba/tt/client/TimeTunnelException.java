/*
 * Checked exception that also carries a retry flag. The flag is false unless setRetry is called or
 * the two-argument Throwable constructor is given true.
 */
package com.alibaba.tt.client;

public class TimeTunnelException extends Exception {
    private static final long serialVersionUID = 1L;
    private boolean withRetry = false;

    public void setRetry() {
        this.withRetry = true;
    }

    public boolean isWithRetry() {
        return withRetry;
    }

    public TimeTunnelException(String msg) {
        super(msg);
    }

    public TimeTunnelException(String msg, Throwable e) {
        super(msg, e);
    }

    public TimeTunnelException(Throwable e) {
        super(e);
    }

    /**
     * The only constructor that can set the flag; every other one leaves it false.
     */
    public TimeTunnelException(Throwable e, boolean withRetry) {
        super(e);
        this.withRetry = withRetry;
    }
}
