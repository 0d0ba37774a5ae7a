/*
 * Creates and caches one dynamic proxy per interface, each backed by an RpcServiceProxy built from
 * the service metadata. When the class loads it first runs LwpSpasManager.init and registers an
 * LwpSpasClientFilter as an LWP request filter, so this happens once before any proxy exists.
 */
package com.selrovel.idl.rpcclient;

import com.selrovel.idl.LoggerManager;
import com.selrovel.idl.service.SClient;
import com.selrovel.idl.spas.LwpSpasClientFilter;
import com.selrovel.idl.spas.LwpSpasManager;
import com.selrovel.protocol.LWP;
import com.taobao.middleware.logger.Logger;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

class RpcProxyFactory {

    private static final Logger LOGGER = LoggerManager.LOGGER;

    private static final ConcurrentHashMap<Class<?>, Object> CACHED_SERVICES = new ConcurrentHashMap<Class<?>, Object>();

    static {
        LwpSpasManager.init();
        LWP.requestFilter(new LwpSpasClientFilter());
    }

    static <T> T get(RpcServiceMeta serviceMeta) {
        // Lock-free fast path; the synchronized block with a second check makes sure only one
        // proxy is created per interface, even when first calls race.
        Object proxy = CACHED_SERVICES.get(serviceMeta.interfaceClazz);
        if (proxy != null) {
            return (T) proxy;
        }
        synchronized (CACHED_SERVICES) {
            if (!CACHED_SERVICES.containsKey(serviceMeta.interfaceClazz)) {
                RpcServiceProxy rpcServiceProxy = new RpcServiceProxy(serviceMeta);
                // The proxy also implements SClient, so every client can be treated as one
                // whatever its interface.
                proxy = Proxy.newProxyInstance(serviceMeta.interfaceClazz.getClassLoader(), new Class[] {
                        serviceMeta.interfaceClazz, SClient.class }, rpcServiceProxy);
                // The handler recognises hashCode, equals and toString by these Object methods, so
                // they never go out as remote calls.
                try {
                    rpcServiceProxy.setEqualsMethod(Object.class.getMethod("equals", Object.class));
                    rpcServiceProxy.setHashCodeMethod(Object.class.getMethod("hashCode"));
                    rpcServiceProxy.setToStringMethod(Object.class.getMethod("toString"));
                } catch (Exception e) {
                    LOGGER.error("idl-client-proxy-factory", e.getMessage(), e);
                }
                CACHED_SERVICES.put(serviceMeta.interfaceClazz, proxy);
            }
        }
        // Because the result is read back from the map, a later call with different metadata for
        // the same interface gets the first proxy.
        return (T) CACHED_SERVICES.get(serviceMeta.interfaceClazz);
    }

}
