/*
 * Keeps the local SRemote implementations, indexed by service domain. Each public instance method
 * is also indexed by key, alias key and sticky key in one shared map. The handler and invoker can
 * then resolve a request to a MethodSignature and its target object. When auto registry is on,
 * registering a service also publishes localIP:port with VIPClient under a domain for each
 * configured protocol, and unRegistry removes those addresses again.
 */
package com.selrovel.rpc.server;

import com.selrovel.idl.Alias;
import com.selrovel.idl.LoggerManager;
import com.selrovel.idl.service.SRemote;
import com.selrovel.idl.service.ServiceKeyUtil;
import com.selrovel.rpc.server.conf.ProtocolMeta;
import com.selrovel.rpc.server.conf.ServiceMeta;
import com.selrovel.rpc.server.invoke.MethodSignature;
import com.taobao.middleware.logger.Logger;
import com.taobao.vipserver.client.core.VIPClient;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RpcServiceRegistry {

    private static final Logger logger = LoggerManager.LOGGER;

    /**
     * Holds one entry per registered interface, in registration order. Writes are guarded by the
     * synchronized register methods, and the list is returned live.
     */
    private List<SRemote> services;

    //保存rpc实现类
    private Map<String, SRemote> serviceMap;

    //保存所有注册的方法
    private Map<String, MethodSignature> methodMap;

    // The alias domains of the services that have one, registered and unregistered with them.
    private List<String> aliasDomains;

    private String appName;
    private String zone;
    private String localIP;
    private String accessToken;

    protected RpcServiceRegistry(String localIP, String appName, String zone, String accessToken) {
        this.services = new ArrayList<SRemote>();
        this.serviceMap = new ConcurrentHashMap<String, SRemote>();
        this.methodMap = new ConcurrentHashMap<String, MethodSignature>();
        this.aliasDomains = new ArrayList<String>();
        this.appName = appName;
        this.localIP = localIP;
        this.zone = zone;
        this.accessToken = accessToken;
    }

    /**
     * Services are registered one by one, so an exception stops the loop while earlier services
     * stay registered.
     */
    public void setServices(List<SRemote> rpcService) {
        for (SRemote r : rpcService) {
            register(r);
        }
    }

    public List<SRemote> getServices() {
        return services;
    }

    /**
     * Only interfaces declared directly on the class count, and only those whose own direct
     * super-interfaces include SRemote. For example, a class implementing FooService, which
     * extends SRemote, is registered under FooService. An interface that reaches SRemote only
     * through another interface is skipped, and a class with two matching interfaces is registered
     * twice.
     */
    public synchronized void register(SRemote service) {
        if (service == null) {
            throw new IllegalStateException("service illegal: null");
        }
        Class[] infs = service.getClass().getInterfaces();
        for (Class clazz : infs) {
            boolean isSRemote = false;
            Class[] subInterfaces = clazz.getInterfaces();
            for (Class c : subInterfaces) {
                if (c.equals(SRemote.class)) {
                    isSRemote = true;
                    break;
                }
            }
            if (isSRemote) {
                register(service, clazz);
            }
        }
    }

    public synchronized void register(SRemote object, Class<?> clazz) {
        String name = clazz.getSimpleName();
        String sdomain = ServiceKeyUtil.getServiceDomainFromClass(name);
        String aliasDomain = null;
        Alias alias = clazz.getAnnotation(Alias.class);
        if (alias != null) {
            aliasDomain = alias.value();
        }
        logger.info("RpcServiceRegistry class " + clazz.getClass() + " simple name " + clazz.getName() + " sdomain " + sdomain);
        // A duplicate domain is rejected before any map changes. A later method or key clash
        // throws after the service is already added, and the entries added up to that point
        // remain.
        if (serviceMap.get(sdomain) != null) {
            throw new IllegalStateException("service illegal:" + sdomain);
        }
        services.add(object);
        serviceMap.put(sdomain, object);
        if (aliasDomain != null) {
            aliasDomains.add(aliasDomain);
        }
        // getDeclaredMethods sees only methods declared on this interface itself, not those
        // inherited from its super-interfaces. Static methods are skipped.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method m : methods) {
            int mdf = m.getModifiers();
            if (!Modifier.isPublic(mdf) || Modifier.isStatic(mdf)) {
                continue;
            }
            MethodSignature signature = new MethodSignature(object, clazz, aliasDomain, m);
            String key = signature.getKey();
            MethodSignature hasRegSignature = methodMap.get(key);
            if (hasRegSignature != null) {
                throw new IllegalStateException("method illegal: " + key);
            }
            methodMap.put(key, signature);

            //别名录入
            String aliasKey = signature.getAliasKey();
            // Main keys, alias keys and sticky keys share one map, so any collision between them
            // throws.
            if (aliasKey != null) {
                if (methodMap.containsKey(aliasKey)) {
                    throw new IllegalStateException("method alias illegal: " + aliasKey);
                }
                methodMap.put(aliasKey, signature);
            }

            //sticky key录入
            String stickyKey = signature.getStickyKey();
            if (stickyKey != null) {
                if (methodMap.containsKey(stickyKey)) {
                    throw new IllegalStateException("method sticky illegal: " + stickyKey);
                }
                methodMap.put(stickyKey, signature);
            }
        }
        if (!ServiceMeta.SERVICE_META.isAutoRegistry()) {
            logger.info("RpcServiceRegistry autoRegistry switch off");
        } else {
            // Each protocol gets the main domain and, when present, the alias domain. A failure
            // stops the remaining protocols and throws, and any addresses already published stay
            // in place.
            for (ProtocolMeta protocolMeta : ServiceMeta.SERVICE_META.getProtocolMeta()) {
                // For protocol "lwp", app "demo", domain "s" and zone "z", the address is
                // registered under "LWP.demo.s.z", the domain the client looks up.
                String vipDomain = vipDomain(protocolMeta, sdomain);
                try {
                    VIPClient.addIP4Dom(vipDomain, accessToken, localIP + ":" + protocolMeta.getPort());
                } catch (Exception e) {
                    logger.error("idl-011", "RpcServiceRegistry VIPClient.addIP4Dom " + vipDomain, e);
                    throw new IllegalStateException("service illegal registry fetal error : " + vipDomain, e);
                }

                if (aliasDomain == null) {
                    continue;
                }

                //注册别名域名
                vipDomain = vipDomain(protocolMeta, aliasDomain);
                try {
                    VIPClient.addIP4Dom(vipDomain, accessToken, localIP + ":" + protocolMeta.getPort());
                } catch (Exception e) {
                    logger.error("idl-012", "RpcServiceRegistry VIPClient.addIP4Dom " + vipDomain, e);
                    throw new IllegalStateException("service illegal registry fetal error : " + vipDomain, e);
                }

            }
        }
    }

    public void unRegistry() {
        if (!ServiceMeta.SERVICE_META.isAutoRegistry()) {
            logger.info("RpcServiceRegistry autoRegistry switch off, don't need unregistry");
            return;
        }
        // Failures are swallowed so every remaining domain, alias domains included, and protocol
        // is still attempted.
        List<String> allDomains = new ArrayList<String>(serviceMap.keySet());
        allDomains.addAll(aliasDomains);
        Iterator<String> domains = allDomains.iterator();
        while (domains.hasNext()) {
            String sdomain = domains.next();
            for (ProtocolMeta protocolMeta : ServiceMeta.SERVICE_META.getProtocolMeta()) {
                try {
                    String vipDomain = vipDomain(protocolMeta, sdomain);
                    VIPClient.remvIP4Dom(vipDomain, accessToken, localIP + ":" + protocolMeta.getPort());
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * This is a live view with one entry per key. A signature that has an alias or sticky key
     * therefore appears more than once.
     */
    public Collection<MethodSignature> listMethodSignatures() {
        return methodMap.values();
    }

    /**
     * The key may be a main, alias or sticky key. An unknown key returns null.
     */
    public MethodSignature getMethodSignature(String fullKey) {
        return methodMap.get(fullKey);
    }

    public SRemote getService(String name) {
        return serviceMap.get(name);
    }

    /**
     * The naming-service domain of a service on a protocol, as the client looks it up.
     */
    private String vipDomain(ProtocolMeta protocolMeta, String domain) {
        return String.format("%s.%s.%s.%s", protocolMeta.getName().toUpperCase(), appName, domain, zone);
    }
}
