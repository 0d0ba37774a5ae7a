/*
 * Finishes a call by writing through the writer that RpcResponseWriter.getWriter picks for the
 * request's protocol and data type. writeSuccess sets 200 and writes either the value or only a
 * success mark. writeException maps the throwable to a status and a ResultError through
 * RpcErrors.convertError, and writeResultErr writes that body. Every writing path closes the
 * response context, which sends the LWP reply. doFilterAfter runs the filters registered on the
 * shared context.
 */
package com.selrovel.rpc.server.utils;

import com.selrovel.idl.LoggerManager;
import com.selrovel.idl.service.ResultError;
import com.selrovel.rpc.server.RpcApplicationContext;
import com.selrovel.rpc.server.RpcErrors;
import com.selrovel.rpc.server.RpcFilter;
import com.selrovel.rpc.server.RpcRequestContext;
import com.selrovel.rpc.server.RpcResponseContext;
import com.selrovel.rpc.server.RpcResponseWriter;
import com.taobao.middleware.logger.Logger;

/**
 * Writes a call's result or error with the writer of its protocol and data type, and closes the
 * response.
 */
public class RpcResultUtils {

    private static final Logger logger = LoggerManager.LOGGER;

    public static void writeSuccess(RpcRequestContext requestContext, RpcResponseContext responseContext, Object value)
            throws Exception {
        RpcResponseWriter.Writer writer = RpcResponseWriter.getWriter(requestContext.protocol(), requestContext.dataType());
        responseContext.setStatus(200);
        // A call without a signature also writes the value. A method that needs no return gets
        // only the success mark, which for LWP is the "dt" header with no body.
        if (requestContext.method() == null || requestContext.method().needReturn()) {
            writer.write(responseContext, value);
        } else {
            writer.success(responseContext);
        }
        // Reached only when the write did not throw; a write exception goes to the caller.
        responseContext.close();
    }

    public static void writeException(RpcRequestContext requestContext, RpcResponseContext responseContext, Throwable t) {
        ResultError error = new ResultError();
        // A non-Exception throwable is wrapped, so convertError matches neither RpcException nor
        // ServiceException: an OutOfMemoryError becomes status 500 with the wrapper's text as
        // reason. The listener's 404 RpcException instead gives code "404" and status 404.
        int status = RpcErrors.convertError(t instanceof Exception ? (Exception) t : new RuntimeException(t), error);
        writeResultErr(requestContext, responseContext, status, error);
    }

    public static void writeResultErr(RpcRequestContext requestContext, RpcResponseContext responseContext, int status,
                                      ResultError resultError) {
        try {
            // The status is set before the body is written. The finally block closes the response
            // even when encoding fails, so whatever was written so far is sent.
            responseContext.setStatus(status);
            RpcResponseWriter.getWriter(requestContext.protocol(), requestContext.dataType()).write(responseContext, resultError);
        } catch (Exception e) {
            logger.error("idl-013", "write_result_error " + requestContext.getStartLine(), e);
        } finally {
            responseContext.close();
        }
    }

    /**
     * Runs every filter's afterInvoke, in order.
     */
    public static void doFilterAfter(RpcResponseContext responseContext, Object value) {
        // The list iterates a snapshot of the registered filters; an exception from one filter
        // stops the ones after it and reaches the caller.
        for (RpcFilter filter : RpcApplicationContext.CONTEXT.getFilters()) {
            filter.afterInvoke(responseContext, value);
        }
    }
}
