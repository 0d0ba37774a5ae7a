package com.selrovel.rpc.server;

/**
 * Refuses a call (answered 400 "request reject") by returning false.
 */
public interface RpcRejectFilter {

    boolean filter(RpcRequestContext requestContext);
}
