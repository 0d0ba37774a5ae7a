/*
 * Signals an invalid partition-to-broker mapping as a TimeTunnelException, built from either a
 * cause or a message.
 */
package com.alibaba.tt.client.impl;

import com.alibaba.tt.client.TimeTunnelException;

public class InvalidPartitionBrokerMappingException extends TimeTunnelException {
	private static final long serialVersionUID = 1L;

	public InvalidPartitionBrokerMappingException(Throwable e) {
		super(e);
	}

	public InvalidPartitionBrokerMappingException(String message) {
		super(message);
	}

}
