/*
 * After each call, sets the x-reason-host response header to the host name held by the shared
 * application context; it does nothing before invocation.
 */
package com.selrovel.rpc.server.filter;

import com.selrovel.rpc.server.RpcApplicationContext;
import com.selrovel.rpc.server.RpcFilter;
import com.selrovel.rpc.server.RpcRequestContext;
import com.selrovel.rpc.server.RpcResponseContext;

public class TraceFilter implements RpcFilter {

    @Override
    public void beforeInvoke(RpcRequestContext requestContext) {
        // do nothing
    }

    @Override
    public void afterInvoke(RpcResponseContext responseContext, Object value) {
        responseContext.setHeader("x-reason-host", RpcApplicationContext.CONTEXT.getHostName());
    }
}
