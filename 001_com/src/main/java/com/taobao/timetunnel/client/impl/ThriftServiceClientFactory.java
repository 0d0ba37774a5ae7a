/*
 * Keyed commons-pool factory whose keys are URIs. makeObject opens a socket to the URI's host and
 * port, optionally wraps it in framing, and builds a binary-protocol Thrift client through the
 * nested Factory of the class named in the query. destroyObject closes the client's transports,
 * and validateObject accepts a client only while its output transport is open. activateObject and
 * passivateObject do nothing, so a client returns to the pool in whatever state its last use left
 * it.
 */
package com.taobao.timetunnel.client.impl;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.log4j.Logger;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

public class ThriftServiceClientFactory implements KeyedPoolableObjectFactory {

    Logger logger = Logger.getLogger(getClass());

    /**
     * Socket timeout in milliseconds passed to each new TSocketEx.
     */
    private int connectTimeout = 1000;

    /**
     * Maps a client class name to its loaded Factory class so the reflective lookup happens once
     * per name; a concurrent map allows makeObject calls from several threads.
     */
    private Map<String, Class> cache = new ConcurrentHashMap<String, Class>(2);

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public Object makeObject(Object key) throws Exception {
        URI uri = (URI) key;

        TSocket socket = new TSocketEx(uri.getHost(), uri.getPort(), getConnectTimeout());
        TTransport transport = null;
        //<scheme>://<host>:<port>?class=<thriftServiceClass>
        String clz = "";
        boolean framedTransport=true;
        // For example, a query of "class=a.b.Svc&framedTransport=false" gives clz "a.b.Svc" and an
        // unframed socket; framing stays on unless framedTransport is set to something other than
        // "true".
        for (String x : uri.getQuery().split("&")) {
            if (x.startsWith("class=")) {
                clz = x.substring("class=".length());
            } else if(x.startsWith("framedTransport=")) {
                if("true".equals(x.substring("framedTransport=".length()))) {
                    framedTransport = true;
                } else {
                    framedTransport = false;
                }
            }
        }

        if(framedTransport) {
            transport = new TFramedTransportEx(socket);
        } else {
            transport = socket;
        }

        TProtocol protocol = new TBinaryProtocol(transport);

        Class factoryClass = cache.get(clz);
        if (factoryClass == null) {
            // Loads the nested factory class, for example a.b.Svc$Factory, which needs a
            // no-argument constructor for the newInstance call below.
            factoryClass = Class.forName(clz + "$Factory");
            cache.put(clz, factoryClass);
        }

        TServiceClientFactory factory = (TServiceClientFactory) factoryClass.newInstance();
        // The transport opens once the client class is found, so a class that cannot be made
        // leaves no connection open, and before the client is built, so a failed connect throws
        // here and nothing is pooled.
        transport.open();
        return factory.getClient(protocol);
    }

    public void destroyObject(Object key, Object obj) throws Exception {
        TServiceClient client = (TServiceClient) obj;
        try{
            // The output and input transports are closed in separate try blocks, with each failure
            // logged, so a failure on one still lets the other be closed.
            client.getOutputProtocol().getTransport().close();
        }catch(Exception e) {
            logger.error(e.getMessage(), e);
        }

        try{
            client.getInputProtocol().getTransport().close();
        }catch(Exception e){
            logger.error(e.getMessage(), e);
        }        
    }


    public boolean validateObject(Object key, Object obj) {
        TServiceClient client = (TServiceClient) obj;

        // A null or closed output transport fails validation; the input side is not checked.
        if(client.getOutputProtocol().getTransport()!=null && client.getOutputProtocol().getTransport().isOpen()) {
            return true;
        }

        return false;
    }

    public void activateObject(Object key, Object obj) throws Exception {
    }

    public void passivateObject(Object key, Object obj) throws Exception {
    }
}
