/*
 * Creates pooled Thrift clients for a commons-pool keyed pool, keyed by URI. makeObject reads the
 * host and port from the URI, and reads the client class and framing choice from its query. It
 * opens a socket, wrapped in a framed transport unless framing is turned off, and builds the
 * client through that class's generated $Factory with a binary protocol. Factory classes are
 * cached by name after their first load. destroyObject closes both transports, and validateObject
 * accepts a client only while its output transport is open.
 */
package com.alibaba.tt.client.impl;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a ConnectionFactory who produce a connection by provide a url.
 */
public class ThriftServiceClientFactory implements
        KeyedPoolableObjectFactory<URI, TServiceClient> {
    Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Connect timeout in milliseconds, given to each new socket. Changing it affects only clients
     * created after the change.
     */
    private int connectTimeout = 1000;
    // client class name => its generated $Factory class
    @SuppressWarnings("unchecked")
    private Map<String, Class> cache = new ConcurrentHashMap<String, Class>(2);

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public TServiceClient makeObject(URI uri) throws Exception {
        TSocket socket = new TSocketEx(uri.getHost(), uri.getPort(),
                getConnectTimeout());
        TTransport transport = null;
        // If the query has no class= entry, forName is asked for "$Factory" and fails.
        String clz = "";
        boolean framedTransport = true;
        // Example query: class=x.Svc$Client&framedTransport=false, which loads
        // x.Svc$Client$Factory without framing. A URI without a query makes getQuery return null,
        // and the split then throws.
        for (String x : uri.getQuery().split("&")) {
            if (x.startsWith("class=")) {
                clz = x.substring("class=".length());
            } else if (x.startsWith("framedTransport=")) {
                // Any value other than "true" turns framing off. Leaving the parameter out keeps
                // it on.
                if ("true".equals(x.substring("framedTransport=".length()))) {
                    framedTransport = true;
                } else {
                    framedTransport = false;
                }
            }
        }

        if (framedTransport) {
            // The framed transport gets 20 * 1024 * 1024 = 20971520 as its size argument.
            transport = new TFramedTransportEx(socket, 20 * 1024 * 1024);
        } else {
            transport = socket;
        }

        TBinaryProtocol protocol = new TBinaryProtocol(transport);
        // The transport is opened before the client is built, so a connect failure throws and no
        // client is produced.
        transport.open();

        Class<TServiceClientFactory<TServiceClient>> factoryClass = cache
                .get(clz);

        // Two threads that miss at the same time both load and store the same Class, which leaves
        // the cache consistent.
        if (factoryClass == null) {
            factoryClass = (Class<TServiceClientFactory<TServiceClient>>) Class
                    .forName(clz + "$Factory");
            cache.put(clz, factoryClass);
        }
        // A fresh factory instance is made on each call through its no-arg constructor.
        TServiceClientFactory<TServiceClient> factory = factoryClass
                .newInstance();
        return factory.getClient(protocol);
    }

    @Override
    public void destroyObject(URI key, TServiceClient client) throws Exception {
        // Each close has its own try, so a failure on the output transport does not stop the input
        // transport from being closed.
        try {
            client.getOutputProtocol().getTransport().close();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        try {
            client.getInputProtocol().getTransport().close();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public boolean validateObject(URI key, TServiceClient client) {
        // Only the output transport is checked. A closed or missing one marks the client invalid
        // so the pool discards it.
        if (client.getOutputProtocol().getTransport() == null
                || !client.getOutputProtocol().getTransport().isOpen()) {
            return false;
        }
        return true;
    }

    @Override
    public void activateObject(URI key, TServiceClient obj) throws Exception {

    }

    @Override
    public void passivateObject(URI key, TServiceClient obj) throws Exception {

    }

}
