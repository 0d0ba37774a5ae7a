/*
 * Unchecked exception with the four usual constructors; being a RuntimeException, callers need not
 * declare or catch it.
 */
package com.alibaba.tt.client;

public class PermitFailedException extends RuntimeException {

	static final long serialVersionUID = -1L;

	public PermitFailedException() {
		super();
	}

	public PermitFailedException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public PermitFailedException(String s) {
		super(s);
	}

	public PermitFailedException(Throwable throwable) {
		super(throwable);
	}

}
