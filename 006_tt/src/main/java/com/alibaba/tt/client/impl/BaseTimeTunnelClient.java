/*
 * Base for clients that find brokers through routers and call them over pooled Thrift connections.
 * refreshMapping asks the routers for a partition-to-broker mapping and a token, builds a
 * ClientPartitionBrokerMapping off to the side and publishes it through a volatile field, no more
 * than once per flush interval. getBroker, getNextBroker and getPidUsing read that mapping; when
 * it is missing or a lookup fails they call onBrokerError, which counts errors and tries another
 * refresh. execute borrows a pooled client keyed by a URI, runs a callback, retries, and sorts
 * failures into refresh-and-retry, fail-now or retry. init should be called after construction to
 * load the first mapping; otherwise the first lookup triggers it.
 */
package com.alibaba.tt.client.impl;

import com.alibaba.tt.client.Authentication;
import com.alibaba.tt.client.PermitFailedException;
import com.alibaba.tt.client.RemoteChecksumFailException;
import com.alibaba.tt.client.TimeTunnelException;
import com.alibaba.tt.client.TimeTunnelPubClient;
import com.alibaba.tt.client.Tunnel;
import com.alibaba.tt.util.Config;
import com.taobao.timetunnel.thrift.broker.Failure;
import com.taobao.timetunnel.thrift.common.Partition;
import com.taobao.timetunnel.thrift.common.PartitionBrokerMapping;
import com.taobao.timetunnel.thrift.router.RouterException;
import com.taobao.timetunnel.thrift.router.RouterService;

import java.lang.reflect.ParameterizedType;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TimeTunnel客户端服务的基类
 *
 */
public abstract class BaseTimeTunnelClient {

    /**
     * Static, so every client instance sends the same value as the "host" property in its router
     * requests.
     */
    static String clientID = Utils.getClientID();

    protected Tunnel tunnel;
    protected Authentication authentication;
    Logger logger = LoggerFactory.getLogger(BaseTimeTunnelClient.class);
    /**
     * Keyed by the URI that execute builds from broker address, client class and framing flag, so
     * each broker and client type has its own set of connections.
     */
    private final GenericKeyedObjectPool<URI, TServiceClient> pool;
    /**
     * Replaced as a whole at the end of refreshMapping and read without a lock; readers keep
     * whatever object they already read.
     */
    private volatile ClientPartitionBrokerMapping mapping;
    private volatile String token;
    /**
     * Set as soon as a refresh passes the throttle, before any router is contacted, so a failed
     * attempt also blocks further attempts for flushMapInterval.
     */
    private volatile long _lastSuccessRefreshing = 0;
    /**
     * Counts onBrokerError calls; reset by a successful getBroker and whenever refreshMapping
     * updates the routes.
     */
    private AtomicInteger onBrokerErrorCount = new AtomicInteger(0);
    private final int errorCountThenForceFlushRouter;

    private final int flushMapInterval;

    /**
     * constructor without authentication
     * @param tunnel tunnel
     */
    public BaseTimeTunnelClient(Tunnel tunnel) {
        this(tunnel, new Authentication());
    }

    /**
     * constructor
     * @param tunnel tunnel
     * @param authentication authentication
     */
    public BaseTimeTunnelClient(Tunnel tunnel, Authentication authentication) {
        this.tunnel = tunnel;
        this.authentication = authentication;

        GenericKeyedObjectPool.Config config = new GenericKeyedObjectPool.Config();
        config.maxActive = tunnel.getMaxActiveConnections();
        config.maxIdle = config.maxActive;
        config.whenExhaustedAction = GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK;
        config.minEvictableIdleTimeMillis = 1000 * 60; // connections idle for 1 min may be evicted

        ThriftServiceClientFactory thriftFactory = new ThriftServiceClientFactory();
        thriftFactory.setConnectTimeout(this.tunnel.getConnectTimeout());
        pool = new GenericKeyedObjectPool<URI, TServiceClient>(thriftFactory, config);

        // Clamps the forced route-update threshold to 10..50 by pool size: maxActive 5 gives 10,
        // 30 gives 30, 80 gives 50.
        if (config.maxActive <= 10) {
            errorCountThenForceFlushRouter = 10;
        } else if (config.maxActive >= 50) {
            errorCountThenForceFlushRouter = 50;
        } else {
            errorCountThenForceFlushRouter = config.maxActive;
        }

        // Compared in refreshMapping against a difference of currentTimeMillis values.
        flushMapInterval = Config.getRouterMapFlushInterval();
    }

    /**
     * user call this method after new instance
     * @throws InterruptedException exception
     * @throws TimeTunnelException exception
     */
    public void init() throws InterruptedException, TimeTunnelException {
        // Goes through the same throttle as later refreshes; a failed first load does not throw
        // here but leaves mapping null.
        refreshMapping();
    }

    /**
     * Makes one refresh attempt when no mapping is loaded yet, then throws if it is still null.
     */
    public ClientPartitionBrokerMapping getMapping() throws TimeTunnelException {
        if (mapping == null) {
            onBrokerError();
        }

        if (mapping == null) {
            throw new TimeTunnelException("Topic " + tunnel.getTopic() + "'s broker list is empty");
        }

        return mapping;
    }

    /**
     * Refresh Mapping from TimeTunnel Broker Server
     *
     * @throws InterruptedException exception
     * @throws TimeTunnelException exception
     */
    private void refreshMapping() throws InterruptedException, TimeTunnelException {
        // 控制刷新频率,防止高频刷新影响router的处理速率
        logger.debug(tunnel.getTopic() + " refresh mapping start");
        // The check outside the lock skips cheaply; the repeat inside the lock makes only one of
        // several concurrent callers claim the refresh slot.
        long now = System.currentTimeMillis();
        if (now - _lastSuccessRefreshing < flushMapInterval) {
            logger.debug(tunnel.getTopic() + " less than "
                    + flushMapInterval + " second, refresh mapping aborted");
            return;
        }
        synchronized (this) {
          if (now - _lastSuccessRefreshing < flushMapInterval) {
            logger.debug(tunnel.getTopic() + " less than "
                    + flushMapInterval + " second, refresh mapping aborted");
            return;
          }
          _lastSuccessRefreshing = now;
        }

        // do refresh mapping; readers keep using the current mapping until the new one is stored.
        PartitionBrokerMapping tmpMapping = null;

        // Routers are tried in order, and the first that returns a mapping ends the loop; each
        // failure is logged and the next router is tried.
        String[] curRouters = tunnel.getRoutersToRetry();
        if (curRouters != null) {

            for (String router : curRouters) {
                logger.debug(tunnel.getTopic() + " refresh mapping start from {}", router);

                try {
                    // Runs through execute with the router's address as the broker, so execute's
                    // own retries happen for each router before moving on.
                    tmpMapping = execute(router, tunnel
                            .getRouterTimeout(),
                            new ThriftCallback<RouterService.Client, PartitionBrokerMapping>() {
                                @Override
                                public PartitionBrokerMapping execute(RouterService.Client client)
                                        throws Failure, TException, TimeTunnelException {

                                    Map<String, String> props = new HashMap<String, String>();
                                    props.put("timeout", Integer.toString(tunnel.getSessionTimeout()));
                                    props.put("host", clientID);
                                    try {
                                        String topic = tunnel.getTopic();
                                        // The client type decides the request: publish clients ask
                                        // for publishing brokers, any other client asks for query
                                        // brokers with its subscriber ID.
                                        if (BaseTimeTunnelClient.this instanceof TimeTunnelPubClient) {
                                            logger.debug("getAllPubBroker topic={}", topic);
                                            return client.getAllPubBroker(getAuthentication().getUsername(),
                                                    getAuthentication().getPassword(), topic, props);
                                        } else {
                                            String subscriberId = tunnel
                                                    .getSubscriberId();
                                            logger.debug("getAllQryBroker topic={} subId={}", topic, subscriberId);
                                            return client.getAllQryBroker(getAuthentication().getUsername(),
                                                    getAuthentication().getPassword(), topic,
                                                    subscriberId, props);
                                        }
                                    } catch (RouterException e) {
                                        // Converting to Failure lets execute treat router errors
                                        // by code; codes in its retry set call onBrokerError,
                                        // which re-enters refreshMapping but returns early because
                                        // the timestamp was just set.
                                        throw new Failure(e.getCode(), e.getReason(), e.getDetail());
                                    }
                                }

                                @Override
                                public boolean reportTransportError() {
                                    // Returning false keeps transport errors on router connections
                                    // from calling onBrokerError and starting another refresh from
                                    // inside this one.
                                    return false;
                                }
                            });

                    // if loading succeed, do not rety with other router
                    break;
                } catch (Exception e) {
                    logger.warn(tunnel.getTopic() + " exception when connect to router {}: {}", router, e
                            .getMessage());
                }
            }
        }

        // With no mapping, or with more broker errors than the threshold, the router list is
        // rebuilt and the error count reset; a mapping that was fetched is still applied after
        // that.
        if (tmpMapping == null || onBrokerErrorCount.get() > errorCountThenForceFlushRouter) {

            logger.warn(String.format("Topic(%s) routerMapping is null(%s) or onBrokerErrorCount(%s) > threshold(%s), update router.",
                    tunnel.getTopic(),
                    tmpMapping == null ? "true" : "false",
                    onBrokerErrorCount.get(),
                    errorCountThenForceFlushRouter));

            tunnel.updateRoutes(this);
            onBrokerErrorCount.set(0);
            if (tmpMapping == null) {
                // With no mapping, the field keeps its previous value (null before the first one).
                return;
            }
        }

        this.token = tmpMapping.getToken();
        logger.debug(tunnel.getTopic() + " update token to {}", token);

        // The new mapping is filled before it is published. For example, 4 partitions with broker
        // A holding 0 and 1 and broker B holding 2 and 3 give A index 0, B index 1, and partition
        // slots 0, 0, 1, 1.
        ClientPartitionBrokerMapping mapping = new ClientPartitionBrokerMapping(
                tmpMapping.getTotalPartitionsNum());
        for (Map.Entry<String, List<Partition>> pb : tmpMapping
                .getBrokerPartition().entrySet()) {
            short[] partitions = new short[pb.getValue().size()];
            // A broker may not list more partitions than the router's total; the throw leaves the
            // published mapping unchanged.
            if (partitions.length > tmpMapping.getTotalPartitionsNum()) {
                throw new TimeTunnelException(tunnel.getTopic()
                        + " partitions list size can't greater than total"
                        + " partitions size from router, " + partitions.length
                        + " > " + tmpMapping.getTotalPartitionsNum());
            }

            int i = 0;
            for (Partition p : pb.getValue()) {
                partitions[i++] = p.getPid();
            }
            mapping.change(partitions, pb.getKey());
        }

        // 如果有订阅分区的数据，则更新
        if (tmpMapping.isSetSubPartitions()) {
            mapping.changePartitions(tmpMapping.getSubPartitions());
        }

        // The partition count and the mapping are updated together under the lock.
        synchronized (this) {
            this.tunnel.setPartitions(tmpMapping.getTotalPartitionsNum());
            this.mapping = mapping;
        }
    }

    /**
     * If the first lookup throws InvalidPartitionBrokerMappingException, one refresh is tried and
     * the lookup repeated; a second failure is not caught here. A partition past the array end
     * raises IllegalArgumentException, which gets no retry.
     */
    protected String getBroker(short pid) throws TimeTunnelException {

        String broker;
        try {
            if (mapping == null) {
                onBrokerError();
            }

            if (mapping == null) {
                throw new TimeTunnelException("Topic " + tunnel.getTopic()
                        + "'s broker list is empty");
            }

            broker = mapping.getBroker(pid);
        } catch (InvalidPartitionBrokerMappingException e) {
            onBrokerError();

            if (mapping == null) {
                throw new TimeTunnelException("Topic " + tunnel.getTopic()
                        + "'s broker list is empty: " + e.getMessage(), e);
            }

            broker = mapping.getBroker(pid);
        }

        // Only a successful partition lookup clears the error count; getNextBroker and getPidUsing
        // leave it as it is.
        onBrokerErrorCount.set(0);
        return broker;
    }

    /**
     * Round-robin choice over all brokers, with the same single refresh-and-retry as getBroker.
     */
    protected String getNextBroker() throws TimeTunnelException {
        try {
            if (mapping == null) {
                onBrokerError();
            }

            if (mapping == null) {
                throw new TimeTunnelException("Topic " + tunnel.getTopic()
                        + "'s broker list is empty");
            }
            return mapping.getNextBroker();
        } catch (InvalidPartitionBrokerMappingException e) {
            onBrokerError();

            if (mapping == null) {
                throw new TimeTunnelException("Topic " + tunnel.getTopic()
                        + "'s broker list is empty: " + e.getMessage(), e);
            }
            return mapping.getNextBroker();
        }
    }

    /**
     * Spreads calls over the subscribed partitions: counter 7 with 3 partitions picks index 7 % 3
     * = 1. Any exception, including the empty-list ones thrown inside the try, leads to one
     * refresh and a second attempt outside the try.
     */
    protected short getPidUsing(long counter) throws TimeTunnelException {
        try {
            if (mapping == null) {
                onBrokerError();
            }

            if (mapping == null) {
                throw new TimeTunnelException("Topic " + tunnel.getTopic()
                        + "'s broker list is empty");
            }

            int len = mapping.getSubPartitionsLen();
            // Also covers a missing list, for which getSubPartitionsLen returns -2.
            if (len <= 0) {
                throw new TimeTunnelException("Topic " + tunnel.getTopic()
                        + " subscribed partition is empty");
            }

            return mapping.getPartition((int) (counter % len));
        } catch (Exception e) {
            onBrokerError();

            if (mapping == null) {
                throw new TimeTunnelException("Topic " + tunnel.getTopic()
                        + "'s broker list is empty: " + e.getMessage(), e);
            }

            int len = mapping.getSubPartitionsLen();
            if (len <= 0) {
                throw new TimeTunnelException("Topic " + tunnel.getTopic()
                        + " subscribed partition is empty");
            }

            return mapping.getPartition((int) (counter % len));
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Exceptions from the refresh are only logged, so callers must check mapping again afterwards,
     * as the lookup methods do.
     */
    public void onBrokerError() {
        try {
            onBrokerErrorCount.incrementAndGet();
            refreshMapping();
        } catch (Exception e) {
            this.logger.error(e.getMessage(), e);
        }
    }

    /**
     * Clears the connections currently held by the pool.
     */
    public void close() {
        try {
            this.pool.clear();
        } catch (Exception e) {
            this.logger.error(e.getMessage(), e);
        }
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    /**
     * Returns the connection to the pool after the call instead of destroying it.
     */
    protected <K extends TServiceClient, V> V execute(String broker, int timeout,
                                                      ThriftCallback<K, V> callback) throws TimeTunnelException {
        return execute(broker, timeout, callback, false);
    }

    /**
     * 根据broker地址获取这个broker上的资源,包装thrift调用
     *
     */
    protected <K extends TServiceClient, V> V execute(String broker,
                                                      int timeout, ThriftCallback<K, V> callback, boolean closeConnection)
            throws TimeTunnelException {
        Exception lastEx = null;

        // Makes retryTimes + 1 attempts: retryTimes 2 gives 3 attempts, and a callback result
        // returns at once.
        for (int i = 0; i <= tunnel.getRetryTimes(); i++) {
            // The client class comes from the callback class's generic superclass, so the callback
            // must be a subclass whose first type argument is a concrete Thrift client class, like
            // the anonymous one in refreshMapping.
            ParameterizedType pt = (ParameterizedType) callback.getClass()
                    .getGenericSuperclass();
            @SuppressWarnings("rawtypes")
            Class clz = (Class) pt.getActualTypeArguments()[0];
            String s = "thrift://" + broker + "?class=" + clz.getName()
                    + "&framedTransport="
                    + (tunnel.isFramedTransport() ? "true" : "false");
            URI uri = URI.create(s);

            TServiceClient client = null;
            try {
                client = pool.borrowObject(uri);

                // The timeout is set on every borrow because pooled connections are reused with
                // different timeouts; transports that are not TimeoutAware keep their own setting.
                if (client.getOutputProtocol().getTransport() instanceof TimeoutAware) {
                    // set sock timeout
                    ((TimeoutAware) client.getOutputProtocol().getTransport())
                            .setTimeout(timeout);
                }
                return callback.execute((K) client);
            } catch (Exception e) {
                lastEx = e;
                if (e instanceof Failure) {
                    Failure failure = (Failure) e;

                    // A Failure is kept as a TimeTunnelException naming the broker, so if attempts
                    // run out the caller gets that message rather than a wrapped Failure.
                    lastEx = new TimeTunnelException(String.format(
                            Locale.ENGLISH, "broker=%s, failure=%s", broker, failure));

                    int exCode = failure.code;
                    // These codes wait one second and refresh the mapping before the next attempt;
                    // codes 20 and 21 end the call at once, and any other code is retried with no
                    // wait.
                    if (exCode == 1 || exCode == 2 || exCode == 4 || exCode == 6
                            || exCode == -1
                            || exCode == 10
                            || exCode == 11) {
                        // broker unstable or configration not consistent.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            // Restores the interrupt flag so callers can still see the interrupt
                            // after the sleep is cut short.
                            Thread.currentThread().interrupt();
                        }
                        onBrokerError();
                    } else if (exCode == 20) {
                        throw new PermitFailedException("permit forbid for: "
                                + broker);
                    } else if (exCode == 21) {
                        throw new RemoteChecksumFailException("broker=" + broker);
                    }
                } else if (e instanceof TTransportException) {
                    // The broken connection is destroyed and the variable cleared so the finally
                    // block does not hand it back to the pool.
                    if (client != null) {
                        // dont invalidate in finally block because of
                        // "double free"
                        try {
                            pool.invalidateObject(uri, client);
                        } catch (Exception ignored) {
                        }
                        client = null;
                    }

                    // Only callbacks that ask for it trigger a refresh on transport errors.
                    if (callback.reportTransportError()) {
                        onBrokerError();
                    }
                }
            } finally {
                // Runs on every path, including the early return and the permit and checksum
                // throws, so a borrowed connection is always returned or destroyed.
                if (client != null) {
                    // With closeConnection, the client is not returned but destroyed, and the idle
                    // connections under this URI are cleared as well.
                    if (closeConnection) {
                        try {
                            pool.invalidateObject(uri, client);
                        } catch (Exception ignored) {
                        }
                        // Destroys the idle connections kept under this URI as well.
                        pool.clear(uri);
                    } else {
                        try {
                            pool.returnObject(uri, client);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

        }

        // A converted Failure is thrown as it is; any other last exception is wrapped with the
        // broker address.
        if (lastEx instanceof TimeTunnelException) {
            throw (TimeTunnelException) lastEx;
        }

        throw new TimeTunnelException("broker=" + broker, lastEx);
    }

    /**
     * get partition number
     * @return partition number
     */
    public int getPartitionNumber() {
        // Reads the count that refreshMapping stores in the tunnel from the router's total.
        return tunnel.getPartitions();
    }
}
