/*
 * Consumer contract: subscribe to a topic, then get message iterators, either from the current
 * position or from a given partition, time and ReadPosition, optionally with a timeout.
 * TTLogReader uses only the no-argument form and requests a new iterator each time one runs out.
 */
package com.taobao.timetunnel.client;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public interface MessageConsumer {

	public void subscribe(String topicName);

	/**
	 * Partition amount in the queue
	 * 
	 * @return
	 */
	public int getQueuePartitionAmount();

	public Iterator<Message> iterator() throws TimeTunnelClientException;

	public Iterator<Message> iterator(long timeout, TimeUnit unit)
			throws TimeTunnelClientException;

	public Iterator<Message> iterator(int partition, Date time,
			ReadPosition position) throws TimeTunnelClientException;

	public Iterator<Message> iterator(int partition, Date time,
			ReadPosition position, long timeout, TimeUnit unit)
			throws TimeTunnelClientException;

}
