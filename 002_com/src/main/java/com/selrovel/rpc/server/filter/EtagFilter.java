/*
 * Registers as an RPC filter but does nothing: both hooks have empty bodies, so requests and
 * responses pass through unchanged.
 */
package com.selrovel.rpc.server.filter;

import com.selrovel.rpc.server.RpcFilter;
import com.selrovel.rpc.server.RpcRequestContext;
import com.selrovel.rpc.server.RpcResponseContext;

public class EtagFilter implements RpcFilter {

    @Override
    public void beforeInvoke(RpcRequestContext requestContext) {
    }

    @Override
    public void afterInvoke(RpcResponseContext responseContext, Object value) {
    }
}
