/*
 * Checked exception with the four usual constructors. The session factory wraps client init
 * failures in it, and TimeTunnelInvalidParamException extends it.
 */
package com.alibaba.tt.client;

public class TimeTunnelClientException extends Exception {

	static final long serialVersionUID = -1L;

	public TimeTunnelClientException() {
		super();
	}

	public TimeTunnelClientException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public TimeTunnelClientException(String s) {
		super(s);
	}

	public TimeTunnelClientException(Throwable throwable) {
		super(throwable);
	}

}
