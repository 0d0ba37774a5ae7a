/*
 * Extends TimeTunnelClientException, so a catch of the parent type also catches this one.
 */
package com.alibaba.tt.client;

public class TimeTunnelInvalidParamException extends TimeTunnelClientException {

	static final long serialVersionUID = -1L;

	public TimeTunnelInvalidParamException() {
		super();
	}

	public TimeTunnelInvalidParamException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public TimeTunnelInvalidParamException(String s) {
		super(s);
	}

	public TimeTunnelInvalidParamException(Throwable throwable) {
		super(throwable);
	}

}
