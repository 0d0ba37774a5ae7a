/*
 * Settings shared by the services built from one client: an app name and a zone that, with a
 * service key, form the service domain, plus filters, the address chooser and a default timeout of
 * 10000. It also keeps a per-thread InvokeContext, a concurrent map of call attributes with its
 * own timeout. A context binds itself to the current thread when it is constructed and is unbound
 * only by removeCtx.
 */
package com.selrovel.idl.rpcclient;

import io.netty.util.concurrent.FastThreadLocal;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RpcServiceContext {

    public static final String SERVICE_NAME_FORMAT = "LWP.%s.%s.%s";

    private String             appName;

    private String             zone;

    private List<RpcInvokeFilter> filters;

    private RpcRoundRobin      roundRobin;

    private long               serviceRpcTimeOut = 10000;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getAppName() {
        return appName;
    }

    public String getZone() {
        return zone;
    }

    public RpcRoundRobin getRoundRobin() {
        return roundRobin;
    }

    public void setRoundRobin(RpcRoundRobin roundRobin) {
        this.roundRobin = roundRobin;
    }

    public List<RpcInvokeFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<RpcInvokeFilter> filters) {
        this.filters = filters;
    }

    public String getDomain(String serviceKey) {
        // With appName app, key svc and zone z this gives LWP.app.svc.z; a null field shows up as
        // the text null.
        return String.format(SERVICE_NAME_FORMAT, appName, serviceKey, zone);
    }

    public long getServiceRpcTimeOut() {
        return serviceRpcTimeOut;
    }

    public void setServiceRpcTimeOut(long serviceRpcTimeOut) {
        this.serviceRpcTimeOut = serviceRpcTimeOut;
    }

    private static final FastThreadLocal<InvokeContext> THREAD_LOCAL = new FastThreadLocal<InvokeContext>();

    public static class InvokeContext extends ConcurrentHashMap<String, Object> {

        private static final long serialVersionUID = 6831622387226101487L;

        /**
         * Zero until it is set.
         */
        private long rpcTimeOut = 0L;

        public InvokeContext() {
            // Creating an InvokeContext replaces any context the current thread already held.
            THREAD_LOCAL.set(this);
        }

        public void removeCtx() {
            // Clears the current thread's binding, whichever context that is, not necessarily this
            // one.
            THREAD_LOCAL.remove();
        }

        public long getRpcTimeOut() {
            return rpcTimeOut;
        }

        public void setRpcTimeOut(long rpcTimeOut) {
            this.rpcTimeOut = rpcTimeOut;
        }
        
    }

    public static InvokeContext getInvokeContext() {
        // Unlike checkInvokeContext, this does not return null: it creates and binds a context
        // when none is bound.
        InvokeContext ctx = THREAD_LOCAL.get();
        return (ctx != null) ? ctx : new InvokeContext(); // 构造时会绑定到当前线程
    }

    public static InvokeContext checkInvokeContext() {
        // Returns null when no context is bound to this thread.
        return THREAD_LOCAL.get();
    }

}
