package com.taobao.timetunnel.client.conf;

/**
 * Consumer config.
 * 
 */
public class ConsumerConfig extends TimeTunnelConfig {

	/** consumer id */
	private String subscriberId;

	/** message fetch size */
	private int fetchSize = 10;

	/** fetch msg timeout */
	private long fetchTimeout = 10000;

	/** fetch filter */
	private String fetchFilter;

	/**
	 * Connection pool size <br>
	 * <br>
	 * Default size:2.
	 */
	private int connectionPoolSize = 2;

	/**
	 * max delay fetch time when user's processor throw exception. Default
	 * value:5
	 */
	private long maxDelayFetchTimeWhenException = 5;

	public ConsumerConfig(String queueName) {
		super(queueName);
	}

	/**
	 * Constructor
	 * 
	 * @param config
	 *            base config
	 */
	public ConsumerConfig(TimeTunnelConfig config) {
		// Copies only the queue name, router, user and password. Consumer fields keep their
		// defaults even when config is itself a ConsumerConfig.
		super(config.getQueueName());
		setRouterURL(config.getRouterURL());
		setPassword(config.getPassword());
		setUser(config.getUser());
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	/**
	 * A blank, non-null id puts the tunnel into passive mode.
	 */
	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	public long getFetchTimeout() {
		return fetchTimeout;
	}

	public void setFetchTimeout(long fetchTimeout) {
		this.fetchTimeout = fetchTimeout;
	}

	public String getFetchFilter() {
		return fetchFilter;
	}

	public void setFetchFilter(String fetchFilter) {
		this.fetchFilter = fetchFilter;
	}

	public int getConnectionPoolSize() {
		return connectionPoolSize;
	}

	/**
	 * Set connection pool size, default:2.
	 * 
	 * @param connectionPoolSize
	 */
	public void setConnectionPoolSize(int connectionPoolSize) {
		// The factory uses this for both the maximum active and the maximum idle connections. It
		// applies only when the first consumer for a queue creates the client.
		this.connectionPoolSize = connectionPoolSize;
	}

	public long getMaxDelayFetchTimeWhenException() {
		return maxDelayFetchTimeWhenException;
	}

	/**
	 * max delay fetch time when user's processor throw exception. Default
	 * value:5
	 * 
	 * @param maxDelayFetchTimeWhenException
	 */
	public void setMaxDelayFetchTimeWhenException(
			long maxDelayFetchTimeWhenException) {
		this.maxDelayFetchTimeWhenException = maxDelayFetchTimeWhenException;
	}

}
