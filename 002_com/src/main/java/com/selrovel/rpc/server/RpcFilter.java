package com.selrovel.rpc.server;

/**
 * Runs around every call: beforeInvoke before the service method, afterInvoke after it (value is
 * null when the call failed).
 */
public interface RpcFilter {

    void beforeInvoke(RpcRequestContext requestContext);

    void afterInvoke(RpcResponseContext responseContext, Object value);
}
