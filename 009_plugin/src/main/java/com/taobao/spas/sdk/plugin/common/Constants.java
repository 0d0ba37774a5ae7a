/*
 * Holds dotted string keys, all beginning with "spas.", as public static final constants, so that
 * callers share one spelling of each key. The keys fall into groups by their second segment (umm,
 * top, ram, sts, ubsms, oam, buc), plus a test-mode key and a region key.
 */
package com.taobao.spas.sdk.plugin.common;

public class Constants {
    public static final String ENV_UMM_KEY = "spas.umm.key";
    public static final String ENV_UMM_SECRET = "spas.umm.secret";
    public static final String ENV_UMM_URL = "spas.umm.url";
    public static final String ENV_UMM_EXPIRE = "spas.umm.expire";
    public static final String ENV_UMM_CACHE = "spas.umm.cache";
    public static final String ENV_UMM_REFRESH = "spas.umm.refresh";
    /**
     * This key sits among the umm and top keys but has no group segment of its own.
     */
    public static final String ENV_TEST_MODE = "spas.test";
    public static final String ENV_TOP_KEY = "spas.top.key";
    public static final String ENV_TOP_SECRET = "spas.top.secret";
    public static final String ENV_TOP_URL = "spas.top.url";
    public static final String ENV_TOP_EXPIRE = "spas.top.expire";
    public static final String ENV_TOP_CACHE = "spas.top.cache";

    public static final String ENV_RAM_SERVICE = "spas.ram.service";
    public static final String ENV_RAM_URL = "spas.ram.url";
    /**
     * This key uses the sts segment, not ram, though it is listed with the ram keys.
     */
    public static final String ENV_STS_URL = "spas.sts.url";
    public static final String ENV_RAM_CAPACITY = "spas.ram.capacity";
    public static final String ENV_RAM_CONCURRENCY = "spas.ram.concurrency";
    public static final String ENV_RAM_CONNECTIONS = "spas.ram.connections";

    public static final String ENV_UBSMS_SERVICE = "spas.ubsms.service";
    public static final String ENV_UBSMS_KEY = "spas.ubsms.key";
    public static final String ENV_UBSMS_SECRET = "spas.ubsms.secret";
    public static final String ENV_UBSMS_REFRESH = "spas.ubsms.refresh";

    public static final String ENV_OAM_PRODUCT = "spas.oam.product";
    public static final String ENV_OAM_BID = "spas.oam.bid";
    public static final String ENV_OAM_KEY = "spas.oam.key";
    public static final String ENV_OAM_SECRET = "spas.oam.secret";

    public static final String ENV_BUC_URL = "spas.buc.url";
    public static final String ENV_BUC_KEY = "spas.buc.key";
    public static final String ENV_BUC_SECRET = "spas.buc.secret";
    public static final String ENV_BUC_VERSION = "spas.buc.version";

    /**
     * Region is the only key with no group segment.
     */
    public static final String ENV_REGION = "spas.region";
}
