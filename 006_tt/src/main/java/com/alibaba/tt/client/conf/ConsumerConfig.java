/*
 * Holds the settings a consumer client needs on top of the shared topic, router address and
 * credential fields: subscriber ID, batch size, fetch timeout, filter expression, pool size, delay
 * cap and router timeout. It is a plain holder: fields start at the defaults shown and each setter
 * stores its value without checks.
 */
package com.alibaba.tt.client.conf;

/**
 * Consumer客户端配置模型对象
 * 
 */
public class ConsumerConfig extends TimeTunnelConfig{
	/**
	 * 订阅者ID
	 */
	private String subscriberId;

	/**
	 * 消费时的消息批量读取条数，默认10
	 */
	private int fetchSize = 10;
	
	/**
	 * 持久化客户端组件的超时时间， 单位毫秒， 默认 10秒
	 */
	private long fetchTimeout = 10 * 1000;

	/**
	 * 读取消息时的过滤器条件表达式
	 */
	private String fetchFilter;

	/**
	 * 每个broker连接池的最大连接数
	 */
	private int connectionPoolSize = 2;
	
	/**
	 * 当异常抛出的时候，与上次失败相比，最大延迟fetch读取时间, 默认是5s
	 */
	private long maxDelayFetchTimeWhenException = 5;

	/**
	 * 连接router的超时时间, 0s代表没有,是阻塞式的.
	 */
	private int routerTimeout = 0;
	/**
	 * constructor
	 * @param queueName queue name, deprecated, will be replaced by topic name
     */
	public ConsumerConfig(String queueName) {
		// The queue name goes to the parent as the topic name, so getTopicName and getQueueName
		// both return it.
		super(queueName);
	}

    /**
     * constructor from basic config
     * @param config config
     */
	public ConsumerConfig(TimeTunnelConfig config) {
		// Only the topic name, router URL, password and user are copied; the source's log and any
		// consumer-specific settings are not, so those start at this class's defaults.
		super(config.getTopicName());
		setRouterURL(config.getRouterURL());
		setPassword(config.getPassword());
		setUser(config.getUser());
	}
	
	/**
	 * The router timeout is kept here as a whole int, separate from the long fetch timeout.
	 */
	public int getRouterTimeout() {
		return routerTimeout;
	}
	public void setRouterTimeout(int routerTimeout) {
		this.routerTimeout = routerTimeout;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	/**
	 * No range check is done; zero or a negative batch size is stored as given.
	 */
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	public long getFetchTimeout() {
		return fetchTimeout;
	}

	/**
	 * Stored as given; the default of 10 * 1000 gives 10000.
	 */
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
	 * Stored without a bound; the default here is 2, while the producer config defaults to 1.
	 */
	public void setConnectionPoolSize(int connectionPoolSize) {
		this.connectionPoolSize = connectionPoolSize;
	}

	public long getMaxDelayFetchTimeWhenException() {
		return maxDelayFetchTimeWhenException;
	}

	/**
	 * The value is stored as given; no unit conversion happens in this class.
	 */
	public void setMaxDelayFetchTimeWhenException(
			long maxDelayFetchTimeWhenException) {
		this.maxDelayFetchTimeWhenException = maxDelayFetchTimeWhenException;
	}
	
}
