/*
 * Holds the settings a producer client needs on top of the shared topic, router address and
 * credential fields: pool size, router timeout and three compression options that are marked
 * deprecated. It is a plain holder; setters store values unchecked, and the shown code only stores
 * and returns the compression fields.
 */
package com.alibaba.tt.client.conf;

/**
 * Producer客户端配置模型对象.
 * 
 */
public class ProducerConfig extends TimeTunnelConfig {
	/**
	 * Producer客户端连接池的连接数限制, 默认1
	 */
	private int connectionPoolSize = 1;
	/**
	 * 压缩大小阈值, 单位字节,当执行write(byte[]) 时小于该阈值,不进行压缩.
	 * @deprecated 废弃选项
	 */
	private int compressionSizeThreshold = 1024;

	/**
	 * 系统负载阈值， 默认5.0， 如果系统的最近1分钟的系统负载大于这个阈值，不进行压缩
	 * @deprecated 废弃选项
	 */
	private double compressionLoadThreshold = 5.0;

	/**
	 * 连接router的超时时间, 0s代表没有,是阻塞式的.
	 */
	private int routerTimeout = 0;
	
	/**
	 *  默认压缩提供器
	 * @deprecated 废弃选项
	 */
	private String compressionDefaultCodecName = null;
	
	/**
	 * constructor
     */
	public ProducerConfig(String queueName) {
		// The queue name is passed up as the topic name.
		super(queueName);
	}

    /**
     * constructor
     * @param config config
     */
	public ProducerConfig(TimeTunnelConfig config) {
		// Only the topic name, router URL, password and user are carried over; the log and
		// producer-specific fields start at this class's defaults.
		super(config.getTopicName());
		setRouterURL(config.getRouterURL());
		setPassword(config.getPassword());
		setUser(config.getUser());
	}

	public int getRouterTimeout() {
		return routerTimeout;
	}

	/**
	 * Stored unchecked; the default 0 is the value the field comment describes.
	 */
	public void setRouterTimeout(int routerTimeout) {
		this.routerTimeout = routerTimeout;
	}

	public int getConnectionPoolSize() {
		return connectionPoolSize;
	}

	/**
	 * Stored as given; the default is 1.
	 */
	public void setConnectionPoolSize(int connectionPoolSize) {
		this.connectionPoolSize = connectionPoolSize;
	}

	/**
	 * 废弃选项
	 */
	@Deprecated
	public int getCompressionSizeThreshold() {
		return compressionSizeThreshold;
	}

	/**
	 * 废弃选项
	 */
	@Deprecated
	public void setCompressionSizeThreshold(int compressionSizeThreshold) {
		// Only stored and returned; nothing in this class reads it.
		this.compressionSizeThreshold = compressionSizeThreshold;
	}

	/**
	 * 废弃选项
	 */
	@Deprecated
	public double getCompressionLoadThreshold() {
		return compressionLoadThreshold;
	}

	/**
	 * 废弃选项
	 */
	@Deprecated
	public void setCompressionLoadThreshold(double compressionLoadThreshold) {
		this.compressionLoadThreshold = compressionLoadThreshold;
	}

	/**
	 * 废弃选项
	 */
	@Deprecated
	public String getCompressionDefaultCodecName() {
		return compressionDefaultCodecName;
	}

	/**
	 * 废弃选项
	 */
	@Deprecated
	public void setCompressionDefaultCodecName(String compressionDefaultCodecName) {
		this.compressionDefaultCodecName = compressionDefaultCodecName;
	}
}
