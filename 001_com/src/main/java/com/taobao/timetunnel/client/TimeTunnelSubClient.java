package com.taobao.timetunnel.client;

import com.taobao.timetunnel.thrift.common.Partition;

import java.util.Iterator;

/**
 * Iterator API for consumer.
 * 
 */
public interface TimeTunnelSubClient {
	/**
	 * 获取最新产生的消息。
	 * 
	 * @param partition
	 * @param type
	 * @param number
	 */
	public Iterator<Message> iterator(Partition partition, int type, int number);

	/**
	 * 获取最新产生的消息。
	 * 
	 * @param partition
	 * @param type
	 * @param condition
	 * @param number
	 */
	public Iterator<Message> iterator(Partition partition, int type,
			String condition, int number);

	/**
	 * 获取早于或者晚于指定时间的消息，过滤条件等。
	 * 
	 * @param partition
	 * @param readPosition
	 * @param number
	 * @param timeout
	 */
	public Iterator<Message> iterator(Partition partition,
			ReadPosition readPosition, int number, int timeout);

	/**
	 * 获取早于或者晚于指定时间的消息，过滤条件等。
	 * 
	 * @param partition
	 * @param readPosition
	 * @param number
	 * @param condition
	 * @param timeout
	 */
	public Iterator<Message> iterator(Partition partition,
			ReadPosition readPosition, int number, String condition, int timeout);

	/**
	 * 获取早于或者晚于指定时间的消息，过滤条件等。
	 * 
	 * @param partition
	 * @param readPosition
	 * @param timePoint
	 * @param number
	 * @param timeout
	 */
	public Iterator<Message> iterator(Partition partition,
			ReadPosition readPosition, long timePoint, int number, int timeout);

	/**
	 * 获取早于或者晚于指定时间的消息，过滤条件等。
	 * 
	 * @param partition
	 * @param readPosition
	 * @param timePoint
	 * @param number
	 * @param condition
	 * @param timeout
	 */
	public Iterator<Message> iterator(Partition partition,
			ReadPosition readPosition, long timePoint, int number,
			String condition, int timeout);

	/**
	 * 获取时间点的前一条消息的位置。
	 * 
	 * @param partition
	 * @param timestamp
	 * @param timeout
	 */
	public ReadPosition getOffset(Partition partition, long timestamp,
			int timeout);

	/**
	 * 获取存储文件中截止到timestamp（s）时间范围的消息，可附简单的消息过滤。
	 * 
	 * @param partition
	 * @param timeStamp
	 * @param lastModified
	 * @param lastserverModified
	 * @param condition
	 * @param timeout
	 */
	public Iterator<Message> iterator(Partition partition, int timeStamp,
			long lastModified, long lastserverModified, String condition,
			int timeout);

	/**
	 * 获取存储文件中截止到timestamp（s）时间范围的消息，可附简单的消息过滤。
	 * 
	 * @param timestamp
	 * @param condition
	 * @param timeout
	 */
	public Iterator<Message> iterator(int timestamp, String condition,
			int timeout);
}
