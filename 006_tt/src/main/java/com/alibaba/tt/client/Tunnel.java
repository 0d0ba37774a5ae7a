/*
 * Holds the settings and routing state for one topic: routers, timeouts, pool limits, subscriber
 * mode, compression codecs and the log used to refresh routes. setRouter splits a comma-separated
 * router string into a trimmed array, and the getters read that array once because updateRoutes
 * may replace or clear it from another thread. updateRoutes reloads the log, takes the router and
 * credentials from the first matching queue, and clears the routers after three failures in a row.
 * Codecs are loaded on first request and cached by name.
 */
package com.alibaba.tt.client;

import com.alibaba.timetunnel.compress.CodecLoader;
import com.alibaba.timetunnel.compress.CompressionCodec;
import com.alibaba.timetunnel.compress.TTCompressNotSupportException;
import com.alibaba.tt.client.impl.BaseTimeTunnelClient;
import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.queue.impl.TTQueueBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tunnel {
    private static final Logger log = LoggerFactory.getLogger(Tunnel.class);
    private String topic;
    /**
     * Defaults to 1000 * 60 = 60000.
     */
    private int connectTimeout = 1000 * 60;
    private int routerTimeout = 0;
    private String subTopic;
    /**
     * Integer.MIN_VALUE until setPartitions is called.
     */
    private int partitions = Integer.MIN_VALUE;
    /**
     * router keeps the raw string and _routers its trimmed split; both are volatile so other
     * threads see updates, and updateRoutes may set both to null.
     */
    private volatile String router;
    private volatile String[] _routers;
    private boolean passiveMode = false;
    private String subScriberId = null;
    private int retryTimes = 0;
    private int probeInterval = 15;
    private boolean framedTransport = true;

    private int compressionSizeThreshold = 1024;
    private double compressionLoadThreshold = 0.8d;
    private String compressionDefaultCodecName;
    private Map<String, CompressionCodec> codecs = Collections.synchronizedMap(new HashMap<String, CompressionCodec>(1));

    private int sessionTimeout = 5000;

    private int maxActiveConnections = 5;
    /**
     * Defaults to -1; the session factory overwrites it with the pool size.
     */
    private int maxIdleConnections = -1;
    private int maxGetMsgs = 10;
    private int rpcTimeout = 0;

    private TTLog ttLog;
    // 路由更新错误计数
    private AtomicInteger routerErrorCount = new AtomicInteger(0);

    public Tunnel(String topic) {
        this.topic = topic;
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

    @Deprecated
    public String getRouter() {
        // With two or more routers a random one is picked. Otherwise the raw router string is
        // returned, or null after routes were cleared. The field is read once, as updateRoutes
        // may clear it meanwhile.
        String[] _routers = this._routers;
        if (_routers != null && _routers.length > 1) {
            Random random = new Random();
            int index = random.nextInt(_routers.length);
            return _routers[index];
        }
        // With a single router, router matches that entry only if the string had no surrounding
        // spaces, because router keeps the untrimmed text.
        return router;
    }

    /**
     * Returns null or the tunnel's own array when there are fewer than two routers. Otherwise it
     * returns a new array rotated from a random start: with three routers and a start of 2, the
     * order is r2, r0, r1.
     */
    public String[] getRoutersToRetry() {
        String[] _routers = this._routers; // read once: updateRoutes may clear the field meanwhile
        if (_routers == null || _routers.length < 2) {
            return _routers;// routers没有那么多，就随便返回吧
        } else { // 从随机位置开始轮转返回全部routers
            String[] _retries = new String[_routers.length];
            int index = new Random().nextInt(_routers.length);
            for (int i = 0; i < _routers.length; i++) {
                // Since index is below the length, the wrap happens at most once, and after it i +
                // index stays in range.
                if (i + index == _routers.length) {
                    index -= _routers.length;
                }
                _retries[i] = _routers[i + index];
            }
            return _retries;
        }
    }

    public void setRouter(String router) {
        // A null router is ignored, so the previous routers stay in place.
        if (router == null) {
            return;
        }
        this.router = router;
        _routers = router.split(",");
        // trim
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

    public int getMaxActiveConnections() {
        return maxActiveConnections;
    }

    public void setMaxActiveConnections(int maxActiveConnections) {
        this.maxActiveConnections = maxActiveConnections;
    }

    public int getMaxIdleConnections() {
        return maxIdleConnections;
    }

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

    /**
     * Only an empty or whitespace-only id turns passive mode on; a null or non-blank id leaves it
     * as it was, never turning it off.
     */
    public void setSubscriberId(String subId) {
        this.subScriberId = subId;
        if (subScriberId != null && "".equals(subScriberId.trim())) {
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

    @Deprecated
    public int getCompressionSizeThreshold() {
        return compressionSizeThreshold;
    }

    @Deprecated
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
     * Loads each codec on first request and caches it by name in a synchronized map, whose own
     * lock is the one taken here. The second check under the lock stops two threads from both
     * loading the same name. A loader exception propagates, and nothing is cached.
     */
    public CompressionCodec getCompressionCodec(String codecName) throws TTCompressNotSupportException {
        if (!codecs.containsKey(codecName)) {
            synchronized (codecs) {
                if (!codecs.containsKey(codecName)) {
                    codecs.put(codecName, CodecLoader.load(codecName));
                }
            }
        }

        return codecs.get(codecName);
    }

    public String getCompressionDefaultCodecName() {
        return compressionDefaultCodecName;
    }

    public void setCompressionDefaultCodecName(String compressionDefaultCodecName) {
        this.compressionDefaultCodecName = compressionDefaultCodecName;
    }

    /**
     * Does not load anything: returns null unless the default name was already loaded through
     * getCompressionCodec(String).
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

    @Deprecated
    public double getCompressionLoadThreshold() {
        return compressionLoadThreshold;
    }

    @Deprecated
    public void setCompressionLoadThreshold(double compressionLoadThreshold) {
        this.compressionLoadThreshold = compressionLoadThreshold;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * ttLog must be set first. Routes change only when reInit returns true and a queue matches;
     * success resets the error count, while a false reInit or no match leaves both routes and
     * count untouched.
     */
    public void updateRoutes(BaseTimeTunnelClient baseTimeTunnelClient) {
        try {
            if (ttLog.reInit()) {
                TTQueue[] queues = ttLog.getQC().getQueues();
                for (TTQueue ttQueue : queues) {
                    TTQueueBean bean = ttQueue.getQueueBean();
                    // Takes the first queue whose highway equals this topic or that is flagged for
                    // forced update.
                    if (bean.getHighway().equals(topic) || bean.isForceUpdate()) {
                        // A null router from the bean is ignored by setRouter, although the count
                        // is still reset below.
                        setRouter(bean.getRouter());

                        //更新用户信息
                        if (baseTimeTunnelClient != null) {
                            baseTimeTunnelClient.getAuthentication().setUsername(bean.getTtUser());
                            baseTimeTunnelClient.getAuthentication().setPassword(bean.getTtPwd());
                        }

                        log.info("updateRoute " + topic + "/" + ttLog.getName() + " success! " +
                                 bean.getRouter());
                        //更新成功，重置错误计数
                        routerErrorCount.set(0);
                        return;
                    }
                }
            }
        } catch (TTQueueException e) {
            //累计一个新的错误
            routerErrorCount.incrementAndGet();
            log.warn("updateRoutes " + topic + "/" + ttLog.getName() + " has exception: " +
                     e.getMessage(), e);
            // The first two failures in a row keep the old routes, and the third clears them. The
            // count is not reset here, so each later failure clears them again until an update
            // succeeds.
            if (routerErrorCount.get() >= 3) {
                this.router = null;
                this._routers = null;
            }
        }

    }

    public void setTTLog(TTLog ttLog) {
        this.ttLog = ttLog;
    }

    public TTLog getTTLog() {
        return ttLog;
    }

}
