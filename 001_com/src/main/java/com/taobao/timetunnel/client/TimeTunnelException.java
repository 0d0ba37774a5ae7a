/*
 * Unchecked exception with a retry flag that defaults to false. The flag can be set through the
 * (Throwable, boolean) constructor, or afterwards with setRetry, which can only turn it on.
 */
package com.taobao.timetunnel.client;

public class TimeTunnelException extends RuntimeException {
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

  public TimeTunnelException(Throwable e, boolean withRetry) {
    super(e);
    this.withRetry = withRetry;
  }
}
