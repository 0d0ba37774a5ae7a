/*
 * Builds producers and consumers from their configs. Each call first normalizes the topic name,
 * fills a new Tunnel with the router, pool size, router timeout and log, and builds an
 * Authentication from the user and password. It then makes a pub or sub client over that tunnel
 * and calls init before wrapping the client. The static helpers cut the topic name at the first
 * "/" and then at the first ".".
 */
package com.alibaba.tt.client;

import com.alibaba.tt.client.conf.ConsumerConfig;
import com.alibaba.tt.client.conf.ProducerConfig;
import com.alibaba.tt.client.impl.DefaultTimeTunnelPubClient;
import com.alibaba.tt.client.impl.DefaultTimeTunnelSubClient;
import com.alibaba.tt.client.impl.MessageConsumerImpl;
import com.alibaba.tt.client.impl.MessageProducerImpl;

public class TimeTunnelSessionFactory implements SessionFactory {

    private static final String sep = "/";
    /**
     * Created when the class loads and returned by every getInstance call.
     */
    private static TimeTunnelSessionFactory factory = new TimeTunnelSessionFactory();

    public static TimeTunnelSessionFactory getInstance() {
        return factory;
    }

    @Override
    public MessageProducer createProducer(ProducerConfig config) throws TimeTunnelClientException {
        String topic = getRealTopicName(config.getTopicName());
        Tunnel tunnel = new Tunnel(topic);
        tunnel.setRouter(config.getRouterURL());
        // The pool size is used as both the active and the idle connection maximum.
        tunnel.setMaxActiveConnections(config.getConnectionPoolSize());
        tunnel.setMaxIdleConnections(config.getConnectionPoolSize());
        tunnel.setRouterTimeout(config.getRouterTimeout());
        tunnel.setTTLog(config.getTtLog());

        Authentication auth = new Authentication();
        auth.setUsername(config.getUser());
        auth.setPassword(config.getPassword());

        DefaultTimeTunnelPubClient pubClient = new DefaultTimeTunnelPubClient(tunnel);
        pubClient.setAuthentication(auth);

        try {
            // Any init failure, checked or not, is rethrown as TimeTunnelClientException, so
            // callers only have to handle that type.
            pubClient.init();
        } catch (Exception e) {
            throw new TimeTunnelClientException(e);
        }

        // The producer gets the normalized topic, not the name from the config.
        return new MessageProducerImpl(topic, pubClient);
    }

    @Override
    public MessageConsumer createConsumer(ConsumerConfig config) throws TimeTunnelClientException {
        Tunnel tunnel = new Tunnel(getRealTopicName(config.getTopicName()));
        tunnel.setRouter(config.getRouterURL());
        tunnel.setMaxActiveConnections(config.getConnectionPoolSize());
        tunnel.setMaxIdleConnections(config.getConnectionPoolSize());
        tunnel.setRouterTimeout(config.getRouterTimeout());

        Authentication auth = new Authentication();
        auth.setUsername(config.getUser());
        auth.setPassword(config.getPassword());

        // Tunnel switches itself to passive mode when this id is empty or blank.
        tunnel.setSubscriberId(config.getSubscriberId());
        tunnel.setTTLog(config.getTtLog());

        DefaultTimeTunnelSubClient subClient = new DefaultTimeTunnelSubClient(tunnel);
        subClient.setAuthentication(auth);

        try {
            subClient.init();
        } catch (Exception e) {
            throw new TimeTunnelClientException(e);
        }

        // The consumer gets the whole config rather than only the topic name.
        return new MessageConsumerImpl(subClient, config);
    }

    /**
     * Returns the text before the first "/", or the whole name when there is none: "a/b/c" gives
     * "a".
     */
    public static String mainQueue(String fullTopicName) {
        int index = fullTopicName.indexOf(sep);
        if (index == -1) {
            return fullTopicName;
        } else {
            return fullTopicName.substring(0, index);
        }
    }

    /**
     * "orders.x/y" first becomes "orders.x" and then "orders"; a name with neither separator is
     * returned unchanged.
     */
    public static String getRealTopicName(String fullTopicName) {
        String mainQueue = mainQueue(fullTopicName);
        int index = mainQueue.indexOf(".");
        if (index == -1) {
            return mainQueue;
        } else {
            return mainQueue.substring(0, index);
        }
    }
}
