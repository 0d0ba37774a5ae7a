/*
 * Holds the queue name, fixed at construction, plus a router address list, a user and a password
 * that are set later and stay null until then. The tests build ProducerConfig and ConsumerConfig
 * from an instance of it.
 */
package com.taobao.timetunnel.client.conf;

/**
 * Base config of producers and consumers: queue, router and credentials.
 */
public class TimeTunnelConfig {

	private String queueName;

	private String routerURL;

	private String user;

	private String password;

	public TimeTunnelConfig(String queueName) {
		this.queueName = queueName;
	}

	public String getQueueName() {
		return queueName;
	}

	public String getRouterURL() {
		return routerURL;
	}

	/**
	 * @param routerURL "host:port[,host:port...]"
	 */
	public void setRouterURL(String routerURL) {
		this.routerURL = routerURL;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
