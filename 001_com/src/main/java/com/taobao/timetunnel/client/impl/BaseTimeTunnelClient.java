package com.taobao.timetunnel.client.impl;

import com.taobao.timetunnel.client.Authentication;
import com.taobao.timetunnel.client.PerfsDataCollector;
import com.taobao.timetunnel.client.TimeTunnelException;
import com.taobao.timetunnel.client.TimeTunnelPubClient;
import com.taobao.timetunnel.client.Tunnel;
import com.taobao.timetunnel.thrift.broker.Failure;
import com.taobao.timetunnel.thrift.common.Partition;
import com.taobao.timetunnel.thrift.common.PartitionBrokerMapping;
import com.taobao.timetunnel.thrift.router.RouterException;
import com.taobao.timetunnel.thrift.router.RouterService;

import java.lang.management.ManagementFactory;
import java.lang.reflect.ParameterizedType;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.apache.log4j.Logger;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.transport.TTransportException;

/**
 * TimeTunnelClient 的基类, 包括了一些基本的方法和成员
 *
 */
public abstract class BaseTimeTunnelClient {
	/**
	 * Logger is taken per runtime class, so log lines carry the concrete subclass name.
	 */
	Logger logger = Logger.getLogger(this.getClass());
    /**
     * Static, so every constructor overwrites it for all instances; it holds the runtime MXBean
     * name and is sent to routers as the "host" property.
     */
    static String pid;
    /**
     *  Tunnel 实例
     */
    protected Tunnel tunnel;
    /**
     *  Authentication 实例
     */
    protected Authentication authentication;
    /**
     * 釆集客户端链接池状态的监控类
     */
    protected PerfsDataCollector perfs;
    
    /**
     * 客户端链接池的配置
     */
    private GenericKeyedObjectPool.Config config = new GenericKeyedObjectPool.Config();
    
    /**
     * 客户端链接池
     */
    private GenericKeyedObjectPool pool ;
    /**
     * topic - broker mapping implement
     */
    private ClientPartitionBrokerMapping mapping;
    
    /**
     * router 返回的 token
     */
    private String token;
    
    /**
     * Starts at 0, so the first refresh is never skipped by the ten-second throttle.
     */
    private long _lastSuccessRefreshing = 0;
    
    /**
     * 根据 tunnel 配置构造的 TimeTunnel  客户端对象
     * @param tunnel Tunnel 实例
     */
    public BaseTimeTunnelClient(Tunnel tunnel) {
        this(tunnel, new Authentication());
    }
    
    /**
     * 根据 tunnel 与 authentication 客户端对象
     * @param tunnel Tunnel 实例
     * @param authentication Authentication 实例
     */
    public BaseTimeTunnelClient(Tunnel tunnel, Authentication authentication) {
        pid = ManagementFactory.getRuntimeMXBean().getName();
        this.tunnel = tunnel;
        this.authentication = authentication;
        config.maxActive = tunnel.getMaxActiveConnections();
        // One third of maxActive, but at least 1: maxActive 10 gives 3, maxActive 2 gives 0 and so
        // 1.
        int expectIdle = config.maxActive / 3 < 1 ? 1 : config.maxActive / 3;
        // The tunnel's idle limit is used only when it is 1 or more.
        config.maxIdle = tunnel.getMaxIdleConnections() < 1 ? expectIdle
                : tunnel.getMaxIdleConnections();
        ThriftServiceClientFactory thriftFactory = new ThriftServiceClientFactory();
        thriftFactory.setConnectTimeout(this.tunnel.getConnectTimeout());
        this.pool = new GenericKeyedObjectPool(thriftFactory, config);
    }

    /**
     * 更新 partition - broker 的映射
     */
    public void init() {
        // Has no effect within ten seconds of a successful refresh.
        refreshMapping();
    }
    
    /**
     * 获取 partition --> broker 映射管理器的引用
     * @return PartitionMapping 实例
     */
    public synchronized ClientPartitionBrokerMapping getMapping() {
        // onBrokerError swallows refresh exceptions, so a failed refresh shows up here only as a
        // still-null mapping and the exception below.
        if (this.mapping == null)
            this.onBrokerError(null);
        if (this.mapping == null)
            throw new TimeTunnelException("Topic "
                    + this.tunnel.getTopic() + "'s broker list is empty");
        return mapping;
    }
    
    /**
     * 更新 partition --> broker 映射
     */
    private synchronized void refreshMapping() {
        long now = System.currentTimeMillis();
        // The throttle returns before the mapping is cleared, so a recent mapping stays in use.
        if(now - this._lastSuccessRefreshing < 1000 * 10) {
            return;
        }
        PartitionBrokerMapping fromRouterMapping = null;
        // Cleared before contacting routers: if every router fails, the mapping stays null and
        // getBroker and getMapping throw "broker list is empty".
        this.mapping = null;
        try {
            // Random 0 to 4 ms pause; an interrupt is ignored.
            Thread.sleep(new Random().nextInt(5));
        } catch (InterruptedException e1) {
        }
        // Routers are tried in order; the first that answers ends the loop, and each failure is
        // logged before the next router is tried.
        for(String router : this.tunnel.getRoutersToRetry()){
            try{
            // closeConnection is true, so the router connection is invalidated after the call
            // instead of being kept in the pool.
            fromRouterMapping = (PartitionBrokerMapping) this.execute(router, this.tunnel.getRouterTimeout(),
                    new ThriftCallback<RouterService.Client>() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public Object execute(RouterService.Client client) 
                                throws Failure, TException {
                            Map<String, String> properties = new HashMap<String, String>(3);
                            properties.put("timeout", Integer.toString(
                                    BaseTimeTunnelClient.this.tunnel.getSessionTimeout()));
                            properties.put("host", pid);
                            try {
                                BaseTimeTunnelClient.this.perfs.logRouterCalls();
                                // Publish clients ask for publish brokers; otherwise a non-null
                                // subscriber id selects subscribe brokers and a null one selects
                                // query brokers.
                                if(BaseTimeTunnelClient.this instanceof TimeTunnelPubClient) 
                                    return client.getAllPubBroker(
                                        BaseTimeTunnelClient.this.getAuthentication().getUsername(),
                                        BaseTimeTunnelClient.this.getAuthentication().getPassword(),
                                        BaseTimeTunnelClient.this.tunnel.getTopic(), 
                                        properties);
                                if(BaseTimeTunnelClient.this.tunnel.getSubscriberId() != null) {
                                    properties.put("subscriber", BaseTimeTunnelClient.this.tunnel.getSubscriberId());
                                    return client.getAllSubBroker(
                                        BaseTimeTunnelClient.this.getAuthentication().getUsername(),
                                        BaseTimeTunnelClient.this.getAuthentication().getPassword(),
                                        BaseTimeTunnelClient.this.tunnel.getTopic(),
                                        properties);
                                } else {
                                    return client.getAllQryBroker(
                                        BaseTimeTunnelClient.this.getAuthentication().getUsername(),
                                        BaseTimeTunnelClient.this.getAuthentication().getPassword(),
                                        BaseTimeTunnelClient.this.tunnel.getTopic(),
                                        BaseTimeTunnelClient.this.tunnel.getSubscriberId(),
                                        properties);
                                }
                            } catch (RouterException e) {
                                // execute rethrows TimeTunnelException without retrying, so this
                                // reaches the router loop's catch and the next router is tried.
                                throw new TimeTunnelException(e);
                            } 
                        }

                        @Override
                        public boolean reportTransportError() {
                            // Returning false keeps a router transport error from calling
                            // onBrokerError, which would start another refresh from inside this
                            // one.
                            return false;
                        }
                    }, true);
                    break;
            }catch(Exception e) {
                logger.warn(e.getMessage(), e);
            }
        }
        // With no answer the timestamp is not updated, so the next call refreshes again without
        // waiting.
        if (fromRouterMapping == null)
            return;
        
        this.token = fromRouterMapping.getToken();
        // Always true here because the mapping was cleared above; the constructor rejects totals
        // below 1 or above 32768.
        if(this.mapping == null) {
            this.mapping = new ClientPartitionBrokerMapping(
                    fromRouterMapping.getTotalPartitionsNum());
            this.tunnel.setPartitions(fromRouterMapping.getTotalPartitionsNum());
        }


        for (Map.Entry<String, List<Partition>> entry : fromRouterMapping.getBrokerPartition()
                .entrySet()) {
            // Each broker's partition ids are copied into a short array for change.
            short[] parts = new short[entry.getValue().size()];
            // A broker with more ids than the topic's total drops the whole mapping; onBrokerError
            // logs the exception.
            if (parts.length > fromRouterMapping.getTotalPartitionsNum()) {
                this.mapping = null;
                throw new TimeTunnelException("partitions list size can't greater than total partitions size from router, " + parts.length + " > " + fromRouterMapping.getTotalPartitionsNum());
            }
            int i = 0;
            for(Partition p : entry.getValue()) {
                parts[i++] = p.getPid();
            }
            // An id of -1 assigns the transit partition to this broker instead of a numbered
            // partition.
            this.mapping.change(parts, entry.getKey());
        }
        
        // The timestamp is set only after every broker entry has been applied.
        this._lastSuccessRefreshing = now;
    }
    
    /**
     * 获取 partition 对应的 broker
     * @param partition  partition id
     * @return broker ip:port
     */
    protected synchronized String getBroker(short partition) {
        try {
            // getBroker on the mapping throws InvalidPartitionBrokerMappingException when it has
            // no brokers or the partition has no broker.
            if (this.mapping == null)
                this.onBrokerError(null);
            if (this.mapping == null)
                throw new TimeTunnelException("Topic "
                        + this.tunnel.getTopic() + "'s broker list is empty");
            return mapping.getBroker(partition);
        } catch (InvalidPartitionBrokerMappingException e) {
            // One refresh and one retry; within ten seconds of a success the refresh does nothing,
            // and the retry reads the same mapping and lets the exception propagate.
            this.onBrokerError(null);
            if (this.mapping == null)
                throw new TimeTunnelException("Topic "
                        + this.tunnel.getTopic() + "'s broker list is empty");
            return mapping.getBroker(partition);
        }
    }
    
    /**
     * 获取 router 返回的 token
     * @return token
     */
    public String getToken() {
        return this.token;
    }

    /**
     * 当与 broker 通信发生错误时被调用, 更新 partition --> broker
     * @param broker broker ip:prot
     */
    public void onBrokerError(String broker) {
        // The broker argument is not used; the whole mapping is refreshed and any exception is
        // only logged.
        try {
            this.refreshMapping();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
    
    /**
     * 关闭与 broker 的链接池
     */
    public void close() {
        try {
            // Monitoring is stopped before the pool is closed; a failure in either is only logged.
            this.perfs.setRun(false);
            this.pool.close();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 获取用户安全认证信息
     * @return Authenticaion
     */
    public Authentication getAuthentication() {
        return authentication;
    }

    /**
     * 设置安全认证信息
     * @param authentication Authentication
     */
    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    @SuppressWarnings("unchecked")
    protected Object execute(String broker, int timeout, ThriftCallback cb)
            throws TimeTunnelException {
        // Passing false keeps the connection in the pool for reuse.
        return this.execute(broker, timeout, cb, false);
    }
    /**
     * 与TimeTunnel Broker 或 Router 通信的总入口方法
     * 
     * @param broker broker 的 ip:port
     * @param timeout 通信超时时间, 单位为毫秒
     * @param cb thrift 回调对象
     * @return Object, 通信返回值
     * @throws TimeTunnelException 通信异常, context 包括的详细的异常信息
     */
    @SuppressWarnings("unchecked")
    protected Object execute(String broker, int timeout, ThriftCallback cb, boolean closeConnection)
            throws TimeTunnelException {
        // Up to retryTimes + 1 attempts: retryTimes 2 gives three tries.
        for (int i = 0; i <= tunnel.getRetryTimes(); i++) {
            long start = System.currentTimeMillis();
            TServiceClient client = null;
            // The client class comes from the callback's generic superclass, so cb must be an
            // instance of a ThriftCallback subclass with a concrete type argument.
            ParameterizedType pt = (ParameterizedType) cb.getClass()
                    .getGenericSuperclass();
            Class clz = (Class) pt.getActualTypeArguments()[0];
            String s = "thrift://" + broker + "?" + "class=" + clz.getName()
                    + "&framedTransport="
                    + (this.tunnel.isFramedTransport() ? "true" : "false");
            URI uri = URI.create(s);
            try {
                try {
                    try {
                        client = (TServiceClient) this.pool.borrowObject(uri);
                        // The per-call timeout is applied only when the transport implements
                        // TimeoutAware.
                        if(client.getOutputProtocol().getTransport() instanceof TimeoutAware)
                            ((TimeoutAware)client.getOutputProtocol().getTransport()).setTimeout(timeout);
                        Object result = cb.execute(client);
                        return result;
                    } catch (Failure tf) {
                        // For codes 1, 2, 4, 6 and 10 the mapping is refreshed and the client and
                        // all pooled clients for this URI are discarded; code 10 builds its
                        // exception with the flag set to true. Any other code returns the client
                        // to the pool and throws.
                        int code = tf.code;
                        switch (code) {
                        case 1:
                        case 2:
                        case 4:
                        case 6:
                            this.onBrokerError(broker);
                            if (client != null) {
                                this.pool.invalidateObject(uri, client);
                                client = null;
                            }
                            this.pool.clear(uri);
                            throw new TimeTunnelException(tf + ":" + broker);
                        case 10:
                            this.onBrokerError(broker);
                            if (client != null) {
                                this.pool.invalidateObject(uri, client);
                                client = null;
                            }
                            this.pool.clear(uri);
                            throw new TimeTunnelException(tf, true);
                        }
                        throw new TimeTunnelException(tf + ":" + broker);
                    } catch(IllegalStateException ie) {
                        // Moves to the next attempt with the client returned to the pool; after
                        // the last attempt the loop ends.
                        continue;
                    } catch (TTransportException te) {
                        // Only callbacks that report transport errors trigger a mapping refresh.
                        if (cb.reportTransportError())
                            this.onBrokerError(broker);
                        if (client != null) {
                            this.pool.invalidateObject(uri, client);
                            client = null;
                        }
                        this.pool.clear(uri);
                        // After a 20 ms pause the transport error is rethrown and caught below as
                        // a generic exception, so it is retried unless this was the last attempt.
                        Thread.sleep(20);
                        throw te;
                    } finally {
                        // A client still set here was not invalidated, so it goes back to the
                        // pool, unless closeConnection leaves it to be invalidated below. A null
                        // client means it was invalidated or never borrowed.
                        if (client != null) {
                            if (!closeConnection)
                                this.pool.returnObject(uri, client);
                            // Elapsed milliseconds are logged with false when the client survived
                            // and true when it was discarded or never borrowed.
                            this.perfs.logRpcCall((int)(System.currentTimeMillis() - start), false);
                        } else {
                            this.perfs.logRpcCall((int)(System.currentTimeMillis() - start), true);
                        }
                    }
                } catch (TimeTunnelException te) {
                    // TimeTunnelException ends the call at once with no retry.
                    throw te;
                } catch (Exception e) {
                    // Other exceptions are retried; on the last attempt they are wrapped with the
                    // broker address.
                    if (i == tunnel.getRetryTimes())
                        throw new TimeTunnelException(e.getMessage() + ":" + broker, e);
                    continue;
                }
            } finally {
                // With closeConnection the client is invalidated and the URI's pool cleared after
                // every attempt; invalidation errors are ignored.
                if(closeConnection && client != null) {
                    try{
                        this.pool.invalidateObject(uri, client);
                    } catch(Exception e) {
                        
                    }
                    finally {
                        this.pool.clear(uri);
                    }
                }
            }
        }
        // Reached only when the last attempt ends in IllegalStateException, so callers get null.
        return null;
    }
    
    /**
     * 获取当前客户端到 broker 的链接数
     * @return int, 链接数
     */
    public int getNumberOfConnections() {
        // Counts borrowed and idle clients across all URI keys.
        return this.pool.getNumActive() + this.pool.getNumIdle();
    }
    
    /**
     * 获取当前 topic 下总的 partition 数
     * @return int, partition 数
     */
    public int getPartitionNumber() {
        // Holds the total set by the last successful refresh.
        return this.tunnel.getPartitions();
    }
    
    /**
     * 获取客户端到broker 链接池的监控对象
     * @return PerfsDataCollector 实例
     */
    public PerfsDataCollector getPerfs() {
        return perfs;
    }
}
