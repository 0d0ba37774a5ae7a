/*
 * Holds the server settings for published services: listen protocols and ports, worker pool and
 * queue sizing, app name, zone, access token, service suffix and an SSL certificate service. One
 * shared instance sits in a static field, and initWithLocalFile fills that instance from the
 * application's Typesafe config, so callers should read getServiceMeta after that load. The
 * constructor seeds one default protocol entry, which the load replaces with the entries of the
 * service.registry list. Except for the pool, queue and wait settings, fields left unset stay
 * null.
 */
package com.selrovel.rpc.server.conf;

import com.selrovel.idl.LoggerManager;
import com.google.common.base.Strings;
import com.selrovel.protocol.transport.SslCertService;
import com.taobao.middleware.logger.Logger;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Meta of Service published.
 * Default is no auto regist.
 */
public class ServiceMeta {

    private static final Logger logger = LoggerManager.LOGGER;

    /**
     * Config list read by initWithLocalFile; each entry must supply a "protocol" string and an
     * integer "listenPort".
     */
    public static final String SERVICE_REGISTRY_KEY = "service.registry";

    /**
     * Mutable shared instance: setServiceMeta can swap it, and initWithLocalFile writes into
     * whichever instance is held when it runs.
     */
    public static ServiceMeta SERVICE_META = new ServiceMeta();

    /**
     * Never empty after construction, because the constructor adds the default entry.
     */
    private List<ProtocolMeta> protocolMeta = new ArrayList<ProtocolMeta>();
    // lwp worker threads queue config
    private int quequeSize = 501;
    private int maxPoolSize = 199;
    private int minPoolSize = 50;
    private int waitingTime = 5000;
    private boolean autoRegistry = false;// 默认不自动注册
    private String appName;
    private String zone;
    private String accessToken;
    private String serviceSuffix;

    /**
     * True unless worker.use.synchronous.queue overrides it.
     */
    private boolean useSynchronousQueue = true;

    private SslCertService sslCertService;

    public ServiceMeta() {
        // add default protocol
        protocolMeta.add(ProtocolMeta.defaultMeta());
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }


    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public int getMinPoolSize() {
        return minPoolSize;
    }

    public void setMinPoolSize(int minPoolSize) {
        this.minPoolSize = minPoolSize;
    }

    public static ServiceMeta getServiceMeta() {
        return SERVICE_META;
    }

    public static void setServiceMeta(ServiceMeta serviceMeta) {
        SERVICE_META = serviceMeta;
    }

    public boolean isAutoRegistry() {
        return autoRegistry;
    }

    public void setAutoRegistry(boolean autoRegistry) {
        this.autoRegistry = autoRegistry;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes this meta.
     */
    public List<ProtocolMeta> getProtocolMeta() {
        return protocolMeta;
    }

    public void setProtocolMeta(List<ProtocolMeta> protocolMeta) {
        this.protocolMeta = protocolMeta;
    }

    public int getQuequeSize() {
        return quequeSize;
    }

    public void setQuequeSize(int quequeSize) {
        this.quequeSize = quequeSize;
    }

    public boolean isUseSynchronousQueue() {
        return useSynchronousQueue;
    }

    public void setUseSynchronousQueue(boolean useSynchronousQueue) {
        this.useSynchronousQueue = useSynchronousQueue;
    }

    public int getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(int waitingTime) {
        this.waitingTime = waitingTime;
    }

    public String getServiceSuffix() {
        return serviceSuffix;
    }

    public void setServiceSuffix(String serviceSuffix) {
        this.serviceSuffix = serviceSuffix;
    }

    public SslCertService getSslCertService() {
        return sslCertService;
    }

    public void setSslCertService(SslCertService sslCertService) {
        this.sslCertService = sslCertService;
    }

    /**
     * Needs the keys service.registry, service.appName, service.zone, service.accessToken and
     * service.worker.threads; a missing one makes Typesafe Config throw, and settings written
     * before that point stay applied.
     */
    public static void initWithLocalFile() {
        Config config = ConfigFactory.load();

        List<ProtocolMeta> metas = new ArrayList<ProtocolMeta>();
        List<? extends Config> regConfigs = config.getConfigList(SERVICE_REGISTRY_KEY);
        for (Config regConfig : regConfigs) {
            metas.add(ProtocolMeta.getNewMeta(regConfig.getString("protocol"), regConfig.getInt("listenPort")));
        }
        // Replaces the whole list, so the constructor's default entry is dropped; an empty
        // registry list leaves no protocols at all.
        SERVICE_META.setProtocolMeta(metas);

        Config serviceConfig = config.getConfig("service");
        String appName = serviceConfig.getString("appName");
        SERVICE_META.setAppName(appName);

        // Kept in a local so the log line can show it; an empty suffix is not stored, so
        // serviceSuffix keeps its earlier value.
        String suffix = null;
        if (serviceConfig.hasPath("suffix")) {
            suffix = serviceConfig.getString("suffix");
            if (! Strings.isNullOrEmpty(suffix)) {
                SERVICE_META.setServiceSuffix(suffix);
            }
        }

        String zone = serviceConfig.getString("zone");
        SERVICE_META.setZone(zone);

        String accessToken = serviceConfig.getString("accessToken");
        SERVICE_META.setAccessToken(accessToken);

        // Here a missing key means true, unlike the field default of false; only an explicit false
        // turns it off, e.g. absent gives true, autoRegistry = false gives false.
        boolean autoReg = true;
        if (serviceConfig.hasPath("autoRegistry") && !serviceConfig.getBoolean("autoRegistry")) {
            autoReg = serviceConfig.getBoolean("autoRegistry");
        }
        SERVICE_META.setAutoRegistry(autoReg);

        // One value sets both bounds, so the pool has a fixed size; worker.threads = 8 gives min 8
        // and max 8.
        int threadsNum = serviceConfig.getInt("worker.threads");
        SERVICE_META.setMaxPoolSize(threadsNum);
        SERVICE_META.setMinPoolSize(threadsNum);

        // These three keys are optional; when a key is absent, the current value stays, e.g. 501,
        // true and 5000 on a fresh instance.
        if (serviceConfig.hasPath("worker.queue.size"))
            SERVICE_META.setQuequeSize(serviceConfig.getInt("worker.queue.size"));
        if (serviceConfig.hasPath("worker.use.synchronous.queue"))
            SERVICE_META.setUseSynchronousQueue(serviceConfig.getBoolean("worker.use.synchronous.queue"));
        if (serviceConfig.hasPath("worker.use.queue.waiting.time"))
            SERVICE_META.setWaitingTime(serviceConfig.getInt("worker.use.queue.waiting.time"));

        // Logs the local suffix, which may be null or empty even when nothing was stored.
        logger.info("lwpIdlWorkers thread useSynchronous " + SERVICE_META.isUseSynchronousQueue() + ", thread number " + SERVICE_META.getMaxPoolSize() + ", service suffix " + suffix);
    }
}
