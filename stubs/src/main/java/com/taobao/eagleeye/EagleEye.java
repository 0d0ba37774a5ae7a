/*
 * Stand-in for the EagleEye tracer (com.taobao.eagleeye.EagleEye), which no public registry serves: a thread-local
 * trace context. startRpc opens a child call of the current one (or a new trace), rpcClientRecv closes it again;
 * attributes go to its local attributes; the send/size records are kept nowhere.
 */
package com.taobao.eagleeye;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class EagleEye {

    private static final ThreadLocal<RpcContext_inner> CONTEXT = new ThreadLocal<RpcContext_inner>();

    public static void startRpc(String serviceName, String methodName, int rpcType) {
        RpcContext_inner parent = CONTEXT.get();
        CONTEXT.set(parent == null
                ? new RpcContext_inner(null, UUID.randomUUID().toString().replace("-", ""), "0.1",
                        new ConcurrentHashMap<String, String>())
                : new RpcContext_inner(parent, parent.traceId, parent.rpcId + "." + parent.children.incrementAndGet(),
                        parent.userData));
    }

    public static String getTraceId() {
        RpcContext_inner ctx = CONTEXT.get();
        return ctx == null ? null : ctx.traceId;
    }

    public static String getRpcId() {
        RpcContext_inner ctx = CONTEXT.get();
        return ctx == null ? null : ctx.rpcId;
    }

    public static RpcContext_inner getRpcContext() {
        return CONTEXT.get();
    }

    public static void setRpcContext(RpcContext_inner context) {
        CONTEXT.set(context);
    }

    public static void clearRpcContext() {
        CONTEXT.remove();
    }

    public static String getUserData(String key) {
        RpcContext_inner ctx = CONTEXT.get();
        return ctx == null ? null : ctx.userData.get(key);
    }

    public static void attribute(String key, String value) {
        RpcContext_inner ctx = CONTEXT.get();
        if (ctx != null && key != null && value != null) {
            ctx.localAttributes.put(key, value);
        }
    }

    public static void rpcClientSend() {
    }

    public static void rpcClientRecv(String resultCode, String message) {
        RpcContext_inner ctx = CONTEXT.get();
        setRpcContext(ctx == null ? null : ctx.parent);
    }

    public static void remoteIp(String ip) {
    }

    public static void requestSize(long size) {
    }

    public static void responseSize(long size) {
    }
}
