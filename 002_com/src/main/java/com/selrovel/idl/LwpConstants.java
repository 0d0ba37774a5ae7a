package com.selrovel.idl;

import io.netty.util.AttributeKey;

/**
 * 常量集合
 */
public class LwpConstants {

    /**
     * 全局日志路径
     */
    public static final String LWP_LOG_PATH = "LWP.LOG.PATH";

    /**
     * 强制执行下载heapdump
     */
    public static final String LWP_FORCE_DUMP_HEAP = "LWP.HEAP.DUMP.FORCE";

    /**
     * 定义lwp客户端认证时候，ip放到seesionTag中的key
     */
    public static final String LWP_STICKY_IP_HEADER = "uip";

    /**
     * 开启lwp鉴权的配置开关。true为开启鉴权
     */
    public static final String LWP_NEED_AUTH = "lwp.needAuth";

    /**
     * The constant LWP_USER_AGENT.
     */
    public static final String LWP_USER_AGENT = "dingtalk-idl/v1.0.0";

    /**
     * header attachment key:spas-sign.
     */
    public static final String SPAS_SIGNATURE    = "spas-sign";
    /**
     * The constant SPAS_VERSION.
     */
    public static final String SPAS_VERSION      = "spas-ver";
    /**
     * The constant SPAS_ACCESS_KEY.
     */
    public static final String SPAS_ACCESS_KEY   = "spas-ak";
    /**
     * The constant LWP_APP_NAME.
     */
    public static final String LWP_APP_NAME      = "app-name";
    /**
     * The constant SPAS_AUTH_SUCCESS.
     */
    public static final AttributeKey<Boolean> SPAS_AUTH_SUCCESS = AttributeKey.valueOf("SPAS_AUTH_SUCCESS");
    /**
     * The constant LWP_DIAMOND config.
     */
    public static final String LWP_GLOBAL_CONFIG_DATA_ID = "lwp.idl.global.config";
    /**
     * The constant LWP_DIAMOND config.
     */
    public static final String LWP_SECURITY_LOG_CONFIG_DATA_ID = "lwp.idl.security.log.config";
    /**
     * The constant LWP_DIAMOND config.
     */
    public static final String LWP_SECURITY_SPAS_AUTH_CONFIG_DATA_ID = "lwp.idl.security.spas.auth.config";
    /**
     * The constant LWP_DIAMOND config.
     */
    public static final String LWP_SECURITY_SPAS_AUTH_GLOBAL_CONFIG_DATA_ID = "lwp.idl.security.spas.auth.global.config";
    
    /**
     * The constant LWP_DIAMOND defalut group id.
     */
    public static final String LWP_GLOBAL_GROUP_ID = "dingtalk";

    /**
     * The constant TIME_TUNNEL_LOG_TYPE
     */
    public static final String TIME_TUNNEL_LOG_TYPE = "tt";

}
