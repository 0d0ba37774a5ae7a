/*
 * Shared constants for the LWP transport: two Netty channel attribute keys that ViaHandler reads,
 * several string keys, socket buffer sizes, and the default heartbeat paths, request and timeout.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.LWP;
import com.selrovel.protocol.Request;
import com.google.common.collect.Sets;

import io.netty.util.AttributeKey;

import java.util.Set;

/**
 * LWP 传输层使用到的常量
 */
public class TransportConstants {

    /**
     * LWS Enable Key
     */
    public static final AttributeKey<String> LWS_ENABLE = AttributeKey.valueOf("lws.enable");

    /**
     * Via Forbidden
     */
    public static final AttributeKey<String> LWP_VIA_FORBIDDEN = AttributeKey.valueOf("lwp.via.forbidden");

    /**
     * traffic send delay second
     */
    public static final String DEFAULT_LWP_TRAFFIC_DELAY_SECONDS = "lwp.trafficDelaySeconds";

    /**
     * NettyClient Heartbeat flag
     */
    public static final String DEFAULT_LWP_DISABLE_HEARTBEAT = "lwp.disableHeartbeat";

    /**
     * Compress Threshold
     */
    public static final String DEFAULT_LWP_COMPRESS_THRESHOLD = "lwp.compress.threshold";

    /**
     * wire log
     */
    public static final String WIRE_LOG_FORBIDDEN_KEY = "wire.log.forbidden";

    /**
     * Access log
     */
    public static final String ACCESS_LOG_FORBIDDEN_KEY = "access.log.forbidden";

    /**
     * LWP RECEIVER BUFFER SIZE
     */
    public static final int LWP_RECEIVER_BUFFER_SIZE = 32768;

    /**
     * LWP SEND BUFFER SIZE
     */
    public static final int LWP_SEND_BUFFER_SIZE = 32768;

    /**
     * String key only; nothing in this class reads it, so its lookup and meaning are decided by
     * the code that uses it.
     */
    public static final String PROJECT_HOME = "project.home";

    public static final String TRANSPORT_CRYPTO_CODEC = "lwp.transport.crypto.codec";

    /**
     * Holds the two paths treated as heartbeat URLs; DEFAULT_HEARTBEAT_REQ below is built from the
     * second of them.
     */
    public static final Set<String> DEFAULT_HEARTBEAT_URL_SETS = Sets.newHashSet(new String[]{"/r/status", "/!"});

    /**
     * Built once when this class is initialized, so every caller shares this same Request
     * instance.
     */
    public static final Request DEFAULT_HEARTBEAT_REQ = LWP.request("/!");

    // heart be request 超时时间
    public static final int HEARTBEAT_REQ_TIMEOUT = 3;
}
