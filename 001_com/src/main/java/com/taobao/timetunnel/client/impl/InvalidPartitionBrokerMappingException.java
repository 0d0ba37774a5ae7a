/*
 * Unchecked exception for a partition-to-broker mapping that cannot be used, built from either a
 * cause or a message.
 */
package com.taobao.timetunnel.client.impl;

public class InvalidPartitionBrokerMappingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidPartitionBrokerMappingException(Throwable e) {
		super(e);
	}

	public InvalidPartitionBrokerMappingException(String message) {
		super(message);
	}
}
