/*
 * Unchecked exception with the four usual constructors, so it can be thrown without appearing in
 * any throws clause.
 */
package com.alibaba.tt.client;

public class TimeTunnelConfigException extends RuntimeException {

	static final long serialVersionUID = -1L;

	public TimeTunnelConfigException() {
		super();
	}

	public TimeTunnelConfigException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public TimeTunnelConfigException(String s) {
		super(s);
	}

	public TimeTunnelConfigException(Throwable throwable) {
		super(throwable);
	}

}
