/*
 * Caches TimeTunnel consumers and producers in static maps, so callers with the same key share one
 * client. getConsumer and getProducer build a client on the first request, using the router,
 * credentials and Config values, then store it and raise its reference count. removeConsumer and
 * removeProducer drop map entries. Creation is guarded by double-checked locking on each map.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.client.MessageConsumer;
import com.alibaba.tt.client.MessageProducer;
import com.alibaba.tt.client.SessionFactory;
import com.alibaba.tt.client.TimeTunnelClientException;
import com.alibaba.tt.client.TimeTunnelSessionFactory;
import com.alibaba.tt.client.conf.ConsumerConfig;
import com.alibaba.tt.client.conf.ProducerConfig;
import com.alibaba.tt.client.conf.TimeTunnelConfig;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.sub.Filter;
import com.alibaba.tt.util.Config;

import java.util.concurrent.ConcurrentHashMap;

public class TTClientFactory {
	/**
	 * 客户端缓存
	 */
	private static final ConcurrentHashMap<String, MessageConsumer> consumerPool = new ConcurrentHashMap<String, MessageConsumer>();
	/**
	 * Keyed by the topic followed directly by the TTLog name; consumerPool above is keyed by the
	 * topic followed by the subid.
	 */
	private static final ConcurrentHashMap<String, MessageProducer> producerPool = new ConcurrentHashMap<String, MessageProducer>();

	public static MessageConsumer getConsumer(String topic, String router, String user, String pwd, String subid, Filter filter, TTLog ttlog) throws TimeTunnelClientException {
		String key = topic + subid;
		// The unlocked check is the fast path; the check repeated under the lock stops two first
		// callers from both building a consumer for one key.
		if (!consumerPool.containsKey(key)) {
			synchronized (consumerPool) {
				if (!consumerPool.containsKey(key)) {
					// If creation throws, the exception propagates and nothing is cached, so a
					// later call tries again.
					initConsumer(topic, router, user, pwd, subid, filter, ttlog);
				}
			}
		}
		// Every call, the first included, adds one reference. A cached client keeps the router,
		// credentials and filter of the caller that created it, and later arguments are ignored.
		MessageConsumer messageConsumer = consumerPool.get(key);
		messageConsumer.addReferenceCount();
		return messageConsumer;
	}

	public static MessageProducer getProducer(String topic, String router, String user, String pwd, TTLog ttlog) throws TimeTunnelClientException {
		// ttlog must be non-null here, since its name forms part of the key.
		String key = topic + ttlog.getName();
		if (!producerPool.containsKey(key)) {
			synchronized (producerPool) {
				if (!producerPool.containsKey(key)) {
					initProducer(topic, router, user, pwd, ttlog);
				}
			}
		}
		MessageProducer messageProducer = producerPool.get(key);
		messageProducer.addReferenceCount();
		return messageProducer;
	}

	private static void initConsumer(String topic, String router, String user, String pwd, String subid, Filter filter, TTLog ttlog) throws TimeTunnelClientException {
		TimeTunnelConfig ttc = new TimeTunnelConfig(topic);
		ttc.setRouterURL(router);
		ttc.setUser(user);
		ttc.setPassword(pwd);
		
		// create session factory
		SessionFactory sessionFactory = TimeTunnelSessionFactory.getInstance();
		
		// setup consumer config
		ConsumerConfig conCfg = new ConsumerConfig(ttc);
		// Config strings are parsed as ints, so a non-numeric value throws NumberFormatException.
		// The defaults are 2 connections and 10 per fetch.
		conCfg.setConnectionPoolSize(Integer.parseInt(Config.getWithDefault("max_connection", "2")));
		conCfg.setFetchSize(Integer.parseInt(Config.getWithDefault("max_fetchsize", "10")));
		conCfg.setFetchTimeout(Config.getRPCTimeout());
		conCfg.setRouterTimeout(Config.getRPCTimeout());
		conCfg.setMaxDelayFetchTimeWhenException(Long.parseLong(Config.getWithDefault("max_delay_time_when_exception", "3000")));

		conCfg.setSubscriberId(subid);
		// Without a filter or a filter value, no fetch filter is set on the consumer.
		if (filter != null && filter.getValue() != null) {
			conCfg.setFetchFilter(filter.getValue());
		}

		conCfg.setTtLog(ttlog);
		// This call replaces the value set from max_delay_time_when_exception above, so this key,
		// with a default of 1000, is the one in effect.
		conCfg.setMaxDelayFetchTimeWhenException(Long.valueOf(Config.getWithDefault("max_delay_fetch_when_exception_millis", "1000")));

		// create consumer
		MessageConsumer consumer = sessionFactory.createConsumer(conCfg);
		// Stored under the same topic-plus-subid key that getConsumer looks up.
		consumerPool.put(topic + subid, consumer);
	}

	private static void initProducer(String topic, String router, String user, String pwd, TTLog ttlog) throws TimeTunnelClientException {
		TimeTunnelConfig ttc = new TimeTunnelConfig(topic);
		ttc.setRouterURL(router);
		ttc.setUser(user);
		ttc.setPassword(pwd);
		
		// create session factory
		SessionFactory sessionFactory = TimeTunnelSessionFactory.getInstance();
		
		// setup producer config
		ProducerConfig proCfg = new ProducerConfig(ttc);
		// Producers default to a single connection.
		proCfg.setConnectionPoolSize(Integer.parseInt(Config.getWithDefault("max_connection", "1")));
		proCfg.setRouterTimeout(Config.getRPCTimeout());
		proCfg.setTtLog(ttlog);
		
		// create producer
		MessageProducer producer = sessionFactory.createProducer(proCfg);
		producerPool.put(topic + ttlog.getName(), producer);
	}

	/**
	 * Removes by value, dropping the entry that maps to this instance; reference counts are left
	 * as they are.
	 */
	public static void removeProducer(MessageProducer producer) {
		producerPool.values().remove(producer);
	}

	/**
	 * Only drops the cache entry; the next getConsumer for this topic and subid builds a new
	 * client.
	 */
	public static void removeConsumer(String topic, String subid) {
		String key = topic + subid;
		consumerPool.remove(key);
	}
}
