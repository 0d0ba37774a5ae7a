/*
 * Keeps string settings per cluster in a static map of Properties, where the default cluster's
 * entry is first filled from a classpath file when the class loads. Every setter writes into that
 * map and then calls init, which re-reads four checksum and compression settings from the default
 * cluster into volatile fields for quick reads. Getters trim values, and the RPC-timeout and
 * flush-interval getters clamp the parsed number into the bounds from Constant. Methods that take
 * a cluster expect that cluster to have been put in the map first, because props.get then returns
 * null for an unknown cluster.
 */
package com.alibaba.tt.util;

import com.alibaba.timetunnel.crc.VerifyCheckSumStrategy;
import com.alibaba.tt.client.TimeTunnelConfigException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {
    private static final Logger log = LoggerFactory.getLogger(Config.class);
    /**
     * Map keyed by cluster. The static block always adds the Constant.DEFAULT_TTCLUSTER entry, so
     * the no-cluster getters can dereference it without a check.
     */
    private static Map<String, Properties> props = new ConcurrentHashMap<String, Properties>();

    /**
     * Cached from p_checksum_mode by init; true only when the value equals "payload", ignoring
     * case.
     */
    private static volatile boolean payloadChecksumOn = true;
    private static volatile VerifyCheckSumStrategy payloadVerifyCheckSumStrategy = VerifyCheckSumStrategy.fail;

    /**
     * The next three fields are also rewritten only by init and keep their initializer values
     * until init runs.
     */
    private static volatile int ttChecksumSizeThreshold = 0;

    private static volatile int ttCompressSizeThreshold = 100;

    static {
        // A missing config file leaves this Properties empty, so every getWithDefault call falls
        // back to its default value.
        Properties prop = new Properties();
        InputStream inStream = Config.class.getClassLoader().getResourceAsStream(Constant.P_CONFIG_FILE);

        if (inStream != null) {
            try {
                // A read error makes the static block throw, so the class fails to initialize and
                // later uses of Config fail too.
                prop.load(inStream);
            } catch (IOException e) {
                log.error("{}", e);
                throw new RuntimeException("load " + Constant.P_CONFIG_FILE + " failed.");
            } finally {
                try {
                    // Closed in finally so the stream is released whether or not load succeeds; an
                    // error on close is ignored.
                    inStream.close();
                } catch (IOException ignored) {
                }
            }
        } else {
            log.info("load config from " + Constant.P_CONFIG_FILE + " failed ,use default config");
        }

        props.put(Constant.DEFAULT_TTCLUSTER, prop);
        // Must run after the default cluster is put in the map, because init reads it through
        // getWithDefault.
        init();
    }

    /**
     * Refreshes the cached fields from the default cluster only, even when the caller changed
     * another cluster. A non-numeric threshold value makes Integer.valueOf throw
     * NumberFormatException.
     */
    private static void init(){
        String tempValue = getWithDefault(Constant.P_CHECKSUM_MODE, "payload");  // 默认就开启Payload的checksum
        // Any other mode, including "none", turns payload checksums off.
        payloadChecksumOn = "payload".equalsIgnoreCase(tempValue);
        payloadVerifyCheckSumStrategy = VerifyCheckSumStrategy
                .getVerifyCheckSumStrategy(getWithDefault(Constant.P_PAYLOAD_CHECKSUM_CHECK_STRATEGY, "fail")); // payload checksum 默认fail
        ttChecksumSizeThreshold = Integer.valueOf(getWithDefault(Constant.TT_CHECKSUM_SIZE_THRESHOLD, "0"));
        ttCompressSizeThreshold = Integer.valueOf(getWithDefault(Constant.TT_COMPRESS_SIZE_THRESHOLD, "100"));
    }

    public static String get(String key) {
        // Returns null when the key is absent, and logs that at info level.
        String value = props.get(Constant.DEFAULT_TTCLUSTER).getProperty(key);
        if (value != null) {
            value = value.trim();
        } else {
            log.info("Config value of " + key + " is null");
        }
        return value;
    }

    public static void set(String key, String value) {
        setByCluster(Constant.DEFAULT_TTCLUSTER, key, value);
    }

    public static String getByCluster(String cluster, String key) {
        String value = props.get(cluster).getProperty(key);
        if (value != null) {
            value = value.trim();
        } else {
            log.info("Config value of " + key + " is null");
        }
        return value;
    }

    public static void setByCluster(String cluster, String key, String value) {
        // putIfAbsent keeps a Properties that another thread added between the check and the
        // insert, so settings already written there are not lost.
        if (!props.containsKey(cluster)) {
            props.putIfAbsent(cluster, new Properties());
        }

        props.get(cluster).setProperty(key, value);
        // Refreshes the cached fields so that a change to the checksum or threshold keys takes
        // effect for later readers.
        init();
    }

    public static void setProps(Properties newprop) {
        setPropsByCluster(Constant.DEFAULT_TTCLUSTER, newprop);
    }

    public static void setPropsByCluster(String cluster, Properties newprop) {
        // Replaces the whole Properties for the cluster, so keys that were only in the old set are
        // dropped.
        props.put(cluster, newprop);
        init();
    }

    @Deprecated
    public static String get(String cluster, String key) {
        String value = props.get(cluster).getProperty(key);
        if (value != null) {
            value = value.trim();
        } else {
            log.info("Config value of " + key + " is null");
        }
        return value;
    }

    @Deprecated
    public static void set(String cluster, String key, String value) {
        if (!props.containsKey(cluster)) {
            props.putIfAbsent(cluster, new Properties());
        }

        props.get(cluster).setProperty(key, value);
        init();
    }

    @Deprecated
    public static void set(Properties newprop) {
        setPropsByCluster(Constant.DEFAULT_TTCLUSTER, newprop);
    }

    @Deprecated
    public static void set(String cluster, Properties newprop) {
        props.put(cluster, newprop);
        init();
    }

    public static String getWithDefault(String key, String defaultValue) {
        // The default is never null, so the result is never null and can be trimmed safely.
        return props.get(Constant.DEFAULT_TTCLUSTER).getProperty(key, defaultValue).trim();
    }

    public static String getWithDefaultByCluster(String cluster, String key, String defaultValue) {
        return props.get(cluster).getProperty(key, defaultValue).trim();
    }

    @Deprecated
    public static String getWithDefault(String cluster, String key, String defaultValue) {
        return props.get(cluster).getProperty(key, defaultValue).trim();
    }

    public static Set<Map.Entry<Object, Object>> entrySet() {
        // Returns the Properties entry set of the default cluster, which is a view of that live
        // map.
        return props.get(Constant.DEFAULT_TTCLUSTER).entrySet();
    }

    public static int getRPCTimeout() {
        int timeout = Integer.parseInt(getWithDefault(Constant.TT_RPC_TIMEOUT, "30000"));
        // Clamps the parsed timeout to the range 3000 to 3600000. For example, a configured 1000
        // becomes 3000, and the default 30000 passes unchanged.
        if (timeout < Constant.P_MIN_TIMEOUT) {
            timeout = Constant.P_MIN_TIMEOUT;
        }
        if (timeout > Constant.P_MAX_TIMEOUT) {
            timeout = Constant.P_MAX_TIMEOUT;
        }
        return timeout;
    }

    public static int getRouterMapFlushInterval() {
        int interval = Integer.parseInt(getWithDefault(Constant.TT_FLUSH_ROUTER_INTERVAL, "5000"));

        // Clamps to the range 5000 to 30000. For example, a configured 60000 becomes 30000.
        if (interval < Constant.P_MIN_FLUSH_INTERVAL) {
            interval = Constant.P_MIN_FLUSH_INTERVAL;
        }
        if (interval > Constant.P_MAX_FLUSH_INTERVAL) {
            interval = Constant.P_MAX_FLUSH_INTERVAL;
        }
        return interval;
    }

    /**
     * 是否进行checksum校验
     *
     * @param value 默认为"payload", 可选为"none",打开关闭payload级别的校验
     */
    public static void setChecksumMode(String value) {
        // Rejects any value other than "payload" or "none" before storing it. The stored value
        // goes to the default cluster, and init updates payloadChecksumOn.
        if (!"payload".equalsIgnoreCase(value)
                && !"none".equalsIgnoreCase(value)) {
            throw new TimeTunnelConfigException("setChecksumMode value only support payload|none");
        }

        set(Constant.P_CHECKSUM_MODE, value);
    }

    /**
     * payload级别校验不通过时处理策略.
     *
     * @param payloadStrategy payload级别校验的时候，如果校验失败的处理策略
     */
    public static void setVerifyChecksumStrategy(VerifyCheckSumStrategy payloadStrategy) {
        // A null strategy is ignored and leaves the current setting in place. Otherwise the enum
        // name is stored, and init turns it back into a strategy.
        if (payloadStrategy != null) {
            set(Constant.P_PAYLOAD_CHECKSUM_CHECK_STRATEGY, payloadStrategy.name());
        }
    }

    /**
     * 是否打开payload级别的checksum校验
     */
    public static boolean isPayloadChecksumOn() {
        return payloadChecksumOn;
    }

    public static VerifyCheckSumStrategy getPayloadVerifyCheckSumStrategy() {
        return payloadVerifyCheckSumStrategy;
    }

    public static int getTtChecksumSizeThreshold() {
        return ttChecksumSizeThreshold;
    }

    public static int getTtCompressSizeThreshold() {
        return ttCompressSizeThreshold;
    }

    public static void main(String[] args) {
        // Prints how many entries the default cluster holds after loading.
        System.out.println(Config.entrySet().size());
    }

}
