/*
 * Collects the shared configuration key names and fixed limits used across the client utilities.
 * Config reads and clamps values under these keys, HttpUtil reads the HTTP timeout key, and
 * DEFAULT_TTCLUSTER is the map key of the default cluster in Config.
 */
package com.alibaba.tt.util;

public class Constant {
    public static final String M_ROW_KEY = "__rowkey__";

    public static final String P_CONFIG_FILE = "timetunnel.config";

    public static final String TT_MAX_CONNECTION = "max_connection";
    public static final String TT_MAX_FETCHSIZE = "max_fetchsize";
    /**
     * Config.getRPCTimeout clamps this value into the range P_MIN_TIMEOUT to P_MAX_TIMEOUT, with a
     * default of 30000.
     */
    public static final String TT_RPC_TIMEOUT = "rpc_timeout";
    /**
     * Config.getRouterMapFlushInterval clamps this value into the range P_MIN_FLUSH_INTERVAL to
     * P_MAX_FLUSH_INTERVAL, with a default of 5000.
     */
    public static final String TT_FLUSH_ROUTER_INTERVAL = "router_flush_interval";
    /**
     * HttpUtil uses this single value for both the connect timeout and the socket read timeout,
     * with a default of 10000.
     */
    public static final String T_HTTP_TIMEOUT = "router_timeout";
    public static final String TT_MAX_DELAY_FETCH_WHEN_EXCEPTION = "max_delay_fetch_when_exception_millis";
    public static final String MAX_TT_SLEEP_WHEN_EXCEPTION = "max_sleep_when_exception_millis";
    public static final String MAX_TT_SLEEP_WHEN_FORBID = "max_sleep_when_forbid_millis";
    public static final String ZOOKEEPER_SESSION_TIMEOUT = "zookeeper_session_timeout";
    public static final String ZOOKEEPER_ADDRESS = "zookeeper_address";
    public static final String CAPTAIN_SLEEP_TIME = "captain_sleep_time";
    public static final String TT_DECOMPRESS_CONCURRENT_NUM = "tt_decompress_concurrent_num";

    public static final String UTF8 = "utf-8";
    public static final String GCK = "gbk";

    public static final String TTCLIENT_ROUTER = "router";
    public static final String CHECKPOINT_DIR = "checkpoint_dir";
    public static final String LOCAL_TEST = "local_test";

    public static final String P_JOURNAL_INTERVAL = "journal_interval";
    public static final String P_SUB_MAXDELAY = "sub_max_delay";
    public static final String TT_COMPRESS_LOAD_THRESHOLD = "compress_load_threshold";
    /**
     * Config caches this value as an int with a default of 100; the next key has a default of 0.
     */
    public static final String TT_COMPRESS_SIZE_THRESHOLD = "compress_size_threshold";
    public static final String TT_CHECKSUM_SIZE_THRESHOLD = "checksum_size_threshold";

    public static final String TT_MAX_COMPRESSED_SIZE = "max_compressed_size";

    public static final String TT_MAX_DELAY_TIME = "max_delay_time_when_exception";

    public static final String TT_CODECALGORITHM = "codecalgorithm";

    /**
     * 周期性订阅
     */
    public static final String P_CYCLE = "cycle";
    public static final String P_CYCLE_TIME_KEY = "cycle_time_key";
    public static final String P_CYCLE_SOURCE_KEY = "cycle_source_key";

    /**
     * Config uses this string only as the map key of the default cluster's settings.
     */
    public static final String DEFAULT_TTCLUSTER = "http://logcenter.example/clientapi";

    public static final String P_HEARTBEAT = "heartbeat";
    public static final String P_OFFSET_SAVE_INTERVAL = "offset_save_interval";
    public static final String P_RETURN_IMMEDIATELY_IF_EMPTY = "p_return_immediately_if_empty";
    public static final String P_IGNORE_FAILED_SAVER = "p_ignore_failed_saver";

    /**
     * Clamp bounds used by Config: the first pair limits the RPC timeout and the second pair
     * limits the router flush interval.
     */
    public static final int P_MAX_TIMEOUT = 3600000;
    public static final int P_MIN_TIMEOUT = 3000;
    public static final int P_MIN_FLUSH_INTERVAL = 5000;
    public static final int P_MAX_FLUSH_INTERVAL = 30000;

    /**
     * These two keys are not final, so other code can reassign them.
     */
    public static String CONF_RETRY_COUNT = "core.retry.count";
    public static String CONF_RETRY_INTERVAL_MILLS = "core.retry.interval.mills";

    /**
     * Config accepts only "payload" or "none" for this key; the next key stores a
     * checksum-strategy enum name.
     */
    public static final String P_CHECKSUM_MODE = "p_checksum_mode";
    public static final String P_PAYLOAD_CHECKSUM_CHECK_STRATEGY = "p_payload_checksum_fail_strategy";
    public static final String P_THRIFT_CHECKSUM_CHECK_STRATEGY = "p_thrift_checksum_fail_strategy";

}
