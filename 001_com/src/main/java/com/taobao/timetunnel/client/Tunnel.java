/*
 * Holds the mutable connection settings for one topic: router addresses, timeouts, pool limits,
 * subscriber identity and compression codecs. The constructor registers a Deflate codec, which
 * becomes the default because it is the first one registered. setRouter splits a comma-separated
 * list. getRouter then picks a random entry, and getRoutersToRetry returns every entry in a
 * randomly rotated order. A blank subscriber id switches on passive mode. The session factory
 * fills these settings from producer and consumer configs before passing the tunnel to a client.
 */
package com.taobao.timetunnel.client;

import com.taobao.timetunnel.client.impl.DeflateCompressionCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * time tunnel 
 *
 */
@Deprecated
public class Tunnel {

	private String topic;

	private int connectTimeout = 5 * 60 * 1000;

	private int routerTimeout = 1000;

	private String subTopic;

	private int partitions = 1;

	/**
	 * Keeps the raw string passed to setRouter; _routers holds the same list split on commas, with
	 * each part trimmed.
	 */
	private String router;
	private String[] _routers;

	private boolean passiveMode = false;

	/**
	 * Null by default; only a blank, non-null id turns on passiveMode.
	 */
	private String subScriberId = null;

	private int retryTimes = 0;

	private int probeInterval = 15;

	private boolean framedTransport = true;

	private int compressionSizeThreshold = 1024;

	private double compressionLoadThreshold = 0.8D;

	private String compressionDefaultCodecName;

	/**
	 * Maps codec name to instance. It starts empty, so the first registration also sets the
	 * default codec name.
	 */
	private Map<String, CompressionCodec> codecs = new HashMap<String, CompressionCodec>(
			1);

	private int sessionTimeout = 5 * 1000;

	/** 连接池最大活动连接数 */
	private int maxActiveConnections = 5;

	/** 连接池最大空闲连接数 */
	private int maxIdleConnections = -1;

	private int maxGetMsgs = 10;

	/**
	 * rpc timeout, default 0.
	 */
	private int rpcTimeout = 0;

	public Tunnel(String topic) {
		this.topic = topic;
		this.registerCompressionCodec(new DeflateCompressionCodec());
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public String getSubTopic() {
		return subTopic;
	}

	public void setSubTopic(String subTopic) {
		this.subTopic = subTopic;
	}

	public int getPartitions() {
		return partitions;
	}

	public void setPartitions(int partitions) {
		this.partitions = partitions;
	}

	/**
	 * With two or more entries, each call returns a random trimmed entry. With one entry, or none,
	 * it returns the raw string as given to setRouter, untrimmed.
	 */
	public String getRouter() {
		if (_routers != null && _routers.length > 1) {
			Random random = new Random();
			int index = random.nextInt(_routers.length);
			return _routers[index];
		}
		return router;
	}

	/**
	 * Returns all routers, rotated to start at a random one.
	 */
	public String[] getRoutersToRetry() {
		// With fewer than two entries the internal array itself is returned, or null if no router
		// was set.
		if (_routers == null || _routers.length < 2) {
			return _routers;
		}

		String[] _retries = new String[_routers.length];
		Random random = new Random();
		int index = random.nextInt(_routers.length);
		// Rotates the list without a modulo; index drops by the length once, when i + index
		// reaches the end. Trace with [a,b,c] and index 2: i=0 gives c; i=1 makes index -1 and
		// gives a; i=2 gives b. The result is [c,a,b].
		for (int i = 0; i < _routers.length; i++) {
			if (i + index == _routers.length) {
				index -= _routers.length;
			}
			_retries[i] = _routers[i + index];
		}

		return _retries;
	}

	public void setRouter(String router) {
		// A null router is ignored, and the previous router list is kept.
		if (router == null) {
			return;
		}
		this.router = router;
		// For example "h1:9090, h2:9090" becomes ["h1:9090","h2:9090"] after trimming.
		_routers = router.split(",");
		for (int i = 0; i < _routers.length; i++) {
			_routers[i] = _routers[i].trim();
		}
	}

	public int getRouterTimeout() {
		return routerTimeout;
	}

	public void setRouterTimeout(int routerTimeout) {
		this.routerTimeout = routerTimeout;
	}

	/**
	 * @return 连接池最大活动连接数
	 */
	public int getMaxActiveConnections() {
		return maxActiveConnections;
	}

	/**
	 * @param maxActiveConnections
	 *            连接池最大活动连接数
	 */
	public void setMaxActiveConnections(int maxActiveConnections) {
		this.maxActiveConnections = maxActiveConnections;
	}

	/**
	 * @return 连接池最大空闲连接数
	 */
	public int getMaxIdleConnections() {
		return maxIdleConnections;
	}

	/**
	 * @param maxIdleConnections
	 *            连接池最大空闲连接数
	 */
	public void setMaxIdleConnections(int maxIdleConnections) {
		this.maxIdleConnections = maxIdleConnections;
	}

	public boolean isPassiveMode() {
		return passiveMode;
	}

	public void setPassiveMode(boolean passiveMode) {
		this.passiveMode = passiveMode;
	}

	public String getSubscriberId() {
		return subScriberId;
	}

	public void setSubscriberId(String subId) {
		this.subScriberId = subId;
		// A non-blank id never resets passiveMode to false, so passive mode stays on once set.
		if (subScriberId != null && "" .equals(subScriberId.trim())) {
			this.passiveMode = true;
		}
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public boolean isFramedTransport() {
		return framedTransport;
	}

	public void setFramedTransport(boolean framedTransport) {
		this.framedTransport = framedTransport;
	}

	public int getCompressionSizeThreshold() {
		return compressionSizeThreshold;
	}

	public void setCompressionSizeThreshold(int compressionSizeThreshold) {
		this.compressionSizeThreshold = compressionSizeThreshold;
	}

	public int getMaxGetMsgs() {
		return maxGetMsgs;
	}

	public void setMaxGetMsgs(int maxGetMsgs) {
		this.maxGetMsgs = maxGetMsgs;
	}

	public int getRpcTimeout() {
		return rpcTimeout;
	}

	public void setRpcTimeout(int rpcTimeout) {
		this.rpcTimeout = rpcTimeout;
	}

	/**
	 * Registers a codec; the first one registered becomes the default.
	 * 
	 * @param codecInstance
	 */
	public synchronized void registerCompressionCodec(
			CompressionCodec codecInstance) {
		// Only the first codec sets the default name. A later codec with the same name replaces
		// the stored instance, but the default name stays the same.
		if (codecs.size() == 0)
			setCompressionDefaultCodecName(codecInstance.getName());
		codecs.put(codecInstance.getName(), codecInstance);
	}

	public CompressionCodec getCompressionCodec(String name) {
		return codecs.get(name);
	}

	public String getCompressionDefaultCodecName() {
		return compressionDefaultCodecName;
	}

	public void setCompressionDefaultCodecName(
			String compressionDefaultCodecName) {
		this.compressionDefaultCodecName = compressionDefaultCodecName;
	}

	/**
	 * Returns null if the default name was set directly to a name that has no registered codec.
	 */
	public CompressionCodec getCompressionCodec() {
		return codecs.get(getCompressionDefaultCodecName());
	}

	public int getProbeInterval() {
		return probeInterval;
	}

	public void setProbeInterval(int probeInterval) {
		this.probeInterval = probeInterval;
	}

	public double getCompressionLoadThreshold() {
		return compressionLoadThreshold;
	}

	public void setCompressionLoadThreshold(double compressionLoadThreshold) {
		this.compressionLoadThreshold = compressionLoadThreshold;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}
}
