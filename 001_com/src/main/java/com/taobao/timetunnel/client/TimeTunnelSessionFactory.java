/*
 * Builds one publishing or subscribing client per queue and caches it, and hands out a new
 * producer or consumer wrapper on every call. createProducer and createConsumer reduce the
 * configured queue name to its real name with getRealQueueName. If a client is already cached
 * under that key they reuse it; otherwise they fill a Tunnel from the config, attach an
 * Authentication, init the client and cache it. Both methods are synchronized on the single shared
 * instance, so the check and the put cannot interleave. A JVM shutdown hook, registered once in
 * the private constructor, closes every cached client.
 */
package com.taobao.timetunnel.client;

import com.taobao.timetunnel.client.conf.ConsumerConfig;
import com.taobao.timetunnel.client.conf.ProducerConfig;
import com.taobao.timetunnel.client.impl.DefaultTimeTunnelPubClient;
import com.taobao.timetunnel.client.impl.DefaultTimeTunnelSubClient;
import com.taobao.timetunnel.client.impl.MessageConsumerImpl;
import com.taobao.timetunnel.client.impl.MessageProducerImpl;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link SessionFactory}.
 * 
 */
public class TimeTunnelSessionFactory implements SessionFactory {

	/**
	 * Created eagerly when the class loads, so exactly one shutdown hook is registered.
	 */
	private static TimeTunnelSessionFactory factory = new TimeTunnelSessionFactory();

	/**
	 * Keyed by the real queue name, not the full configured name. Being a concurrent map, it can
	 * be read by the shutdown hook thread without the factory lock.
	 */
	private final Map<String, DefaultTimeTunnelPubClient> pubClients = new ConcurrentHashMap<String, DefaultTimeTunnelPubClient>();

	private final Map<String, DefaultTimeTunnelSubClient> subClients = new ConcurrentHashMap<String, DefaultTimeTunnelSubClient>();

	private TimeTunnelSessionFactory() {
		Thread shutdownHook = new Thread() {

			@Override
			public void run() {
				Collection<DefaultTimeTunnelPubClient> pubs = pubClients
						.values();
				for (DefaultTimeTunnelPubClient pub : pubs) {
					if (pub != null) {
						pub.close();
					}
				}

				Collection<DefaultTimeTunnelSubClient> subs = subClients
						.values();
				for (DefaultTimeTunnelSubClient sub : subs) {
					if (sub != null) {
						sub.close();
					}
				}
			}
		};
		Runtime.getRuntime().addShutdownHook(shutdownHook);
	}

	public static TimeTunnelSessionFactory getInstance() {
		return factory;
	}

	/**
	 * create message producer, if {@link ProducerConfig#getQueueName()} is
	 * "[queueName].[ownerName]/[pwd]", then the real topic is "[queueName]".
	 */
	@Override
	public synchronized MessageProducer createProducer(ProducerConfig config)
			throws TimeTunnelClientException {
		// For example "orders.alice/secret" and "orders.bob/x" both become "orders", so they share
		// one client.
		String queueName = getRealQueueName(config.getQueueName());
		// A reused client keeps the router, pool size, compression settings and credentials of the
		// config that first created it; later configs for the same queue only get a new wrapper.
		if (pubClients.containsKey(queueName)) {
			return new MessageProducerImpl(pubClients.get(queueName));
		}

		Tunnel tunnel = new Tunnel(queueName);
		tunnel.setRouter(config.getRouterURL());
		tunnel.setMaxActiveConnections(config.getConnectionPoolSize());
		// The same pool size is used as both the active limit and the idle limit.
		tunnel.setMaxIdleConnections(config.getConnectionPoolSize());
		tunnel.setCompressionLoadThreshold(config
				.getCompressionLoadThreshold());
		tunnel.setCompressionSizeThreshold(config
				.getCompressionSizeThreshold());
		String codecName = config.getCompressionDefaultCodecName();
		// A null or blank name keeps the codec that the Tunnel constructor registered; any other
		// name becomes the default codec.
		if (codecName != null && !"".equals(codecName.trim())) {
			CompressionCodec codec = CodecLoader.load(codecName);
			tunnel.registerCompressionCodec(codec);
			tunnel.setCompressionDefaultCodecName(codec.getName());
		}

		Authentication auth = new Authentication();
		auth.setUsername(config.getUser());
		auth.setPassword(config.getPassword());

		DefaultTimeTunnelPubClient pubClient = new DefaultTimeTunnelPubClient(
				tunnel);
		pubClient.setAuthentication(auth);
		// If init fails, the client is never cached, so the next call for this queue builds a new
		// one.
		try {
			pubClient.init();
		} catch (Exception e) {
			throw new TimeTunnelClientException(e);
		}
		pubClients.put(queueName, pubClient);
		
		return new MessageProducerImpl(pubClient);
	}

	/**
	 * create message consumer, if {@link ConsumerConfig#getQueueName()} is
	 * "[queueName].[ownerName]/[pwd]", then the real topic is "[queueName]".
	 */
	@Override
	public synchronized MessageConsumer createConsumer(ConsumerConfig config)
			throws TimeTunnelClientException {
		String queueName = getRealQueueName(config.getQueueName());

		if (subClients.containsKey(queueName)) {
			// The current config goes to the wrapper, while the tunnel settings of the cached
			// client stay those of the first call.
			return new MessageConsumerImpl(subClients.get(queueName), config);
		}

		Tunnel tunnel = new Tunnel(queueName);
		tunnel.setRouter(config.getRouterURL());
		tunnel.setMaxActiveConnections(config.getConnectionPoolSize());
		tunnel.setMaxIdleConnections(config.getConnectionPoolSize());

		Authentication auth = new Authentication();
		auth.setUsername(config.getUser());
		auth.setPassword(config.getPassword());
		// Per Tunnel.setSubscriberId, a blank but non-null id switches the tunnel to passive mode.
		tunnel.setSubscriberId(config.getSubscriberId());
		DefaultTimeTunnelSubClient subClient = new DefaultTimeTunnelSubClient(
				tunnel);
		subClient.setAuthentication(auth);
		try {
			subClient.init();
		} catch (Exception e) {
			throw new TimeTunnelClientException(e);
		}
		subClients.put(queueName, subClient);
		return new MessageConsumerImpl(subClient, config);

	}

	private static final String sep = "/";

	/**
	 * 
	 * @param fullQueueName
	 *            for example "[queueName].[ownerName]/[pwd]" or [queueName]
	 * @return [queueName].[ownerName] or [queueName]
	 */
	public static String mainQueue(String fullQueueName) {
		// Cuts at the first "/", so "q.owner/pwd" gives "q.owner". A name without "/" is returned
		// unchanged.
		int index = fullQueueName.indexOf(sep);
		if (index == -1) {
			return fullQueueName;
		}
		return fullQueueName.substring(0, index);
	}

	/**
	 * Get real queue name.
	 * 
	 * @param fullQueueName
	 *            for example "[queueName].[ownerName]/[pwd]" or [queueName]
	 * @return [queueName]
	 */
	public static String getRealQueueName(String fullQueueName) {

		String mainQueue = mainQueue(fullQueueName);
		// The "." search runs only after the "/" part is removed, so a dot in the password is
		// ignored: "q/p.w" gives "q", and "q.owner" gives "q".
		int index = mainQueue.indexOf(".");
		if (index == -1) {
			return mainQueue;
		}
		return mainQueue.substring(0, index);
	}
}
