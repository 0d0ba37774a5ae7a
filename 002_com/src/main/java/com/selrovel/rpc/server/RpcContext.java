/*
 * Keeps the state of the call the current thread is serving in a thread-local instance, reached
 * only through static methods that create it on first use. startAsync sets the thread's async flag
 * and copies the contexts, caller, values map and the current EagleEye RPC context into a new
 * AsyncRpcContext. remove drops the thread's instance, so the next access creates a fresh one.
 * Without remove, a reused thread keeps the last call's values and async flag.
 */
package com.selrovel.rpc.server;

import com.taobao.eagleeye.EagleEye;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The call the current thread serves: its contexts, caller and header values. startAsync hands the
 * reply over to an AsyncRpcContext, so the handler writes none.
 */
public class RpcContext {

    private static final ThreadLocal<RpcContext> LOCAL = new ThreadLocal<RpcContext>() {
        @Override
        protected RpcContext initialValue() {
            return new RpcContext();
        }
    };

    private RpcRequestContext requestContext;
    private RpcResponseContext responseContext;
    /**
     * ConcurrentHashMap rejects null keys and values, so put2Context with a null throws
     * NullPointerException.
     */
    private final ConcurrentMap<String, Object> values = new ConcurrentHashMap<String, Object>();
    private String caller;
    /**
     * Only ever set to true; it goes back to false only when remove discards the instance.
     */
    private boolean asyncStarted;

    public static void setRequestContext(RpcRequestContext requestContext) {
        LOCAL.get().requestContext = requestContext;
    }

    public static void setResponseContext(RpcResponseContext responseContext) {
        LOCAL.get().responseContext = responseContext;
    }

    public static void put2Context(String key, Object value) {
        LOCAL.get().values.put(key, value);
    }

    public static void setCaller(String caller) {
        LOCAL.get().caller = caller;
    }

    public static boolean isAsyncStarted() {
        return LOCAL.get().asyncStarted;
    }

    public static AsyncRpcContext startAsync() {
        RpcContext ctx = LOCAL.get();
        ctx.asyncStarted = true;
        AsyncRpcContext async = new AsyncRpcContext();
        async.setRequestContext(ctx.requestContext);
        async.setResponseContext(ctx.responseContext);
        async.setCaller(ctx.caller);
        async.setKeyValueCaches(ctx.values);
        // EagleEye's context is read here, on the thread serving the call, so startAsync must run
        // on that thread.
        async.setEagleEyeContext(EagleEye.getRpcContext());
        return async;
    }

    public static void remove() {
        LOCAL.remove();
    }
}
