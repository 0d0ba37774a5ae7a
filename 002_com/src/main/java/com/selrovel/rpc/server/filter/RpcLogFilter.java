/*
 * Writes one info line for each finished RPC call, after invocation, holding the request start
 * line, elapsed time and the uid and x-request-host headers.
 */
package com.selrovel.rpc.server.filter;

import com.selrovel.rpc.server.RpcFilter;
import com.selrovel.rpc.server.RpcRequestContext;
import com.selrovel.rpc.server.RpcResponseContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcLogFilter implements RpcFilter {
    /**
     * Named after the RpcFilter interface rather than this class, so output appears under that
     * logger name.
     */
    protected static final Logger logger = LoggerFactory.getLogger(RpcFilter.class);

    @Override
    public void beforeInvoke(RpcRequestContext requestContext) {
        // do nothing
    }

    @Override
    public void afterInvoke(RpcResponseContext responseContext, Object value) {
        StringBuilder sb = new StringBuilder();
        sb.append(responseContext.requestContext().getStartLine());
        sb.append(" ");
        // Elapsed time is now minus the request timestamp, e.g. a timestamp of 1000 read at 1250
        // logs 250.
        sb.append(System.currentTimeMillis() - responseContext.requestContext().timestamp());
        sb.append(" ");
        // If getHeader returns null, StringBuilder appends the text "null".
        sb.append(responseContext.requestContext().getHeader("uid"));
        sb.append(" ");
        sb.append(responseContext.requestContext().getHeader("x-request-host"));
        logger.info(sb.toString());
    }
}
