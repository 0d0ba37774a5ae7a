/*
 * Adapts a servlet response to RpcResponseContext: the header, status and body calls go directly
 * to the HttpServletResponse as they are made. The exception and async observer are only held here
 * for other code to set and read. close closes the servlet output stream, and the caller comes
 * from the request's app-name header.
 */
package com.selrovel.rpc.server.http;

import com.selrovel.idl.LwpConstants;
import com.selrovel.rpc.server.AsyncRpcObserver;
import com.selrovel.rpc.server.RpcRequestContext;
import com.selrovel.rpc.server.RpcResponseContext;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * The reply of one call over HTTP, written straight to the servlet response.
 */
public class HttpResponseContext implements RpcResponseContext {

    private final HttpServletResponse response;
    private final RpcRequestContext requestContext;
    private Exception exception;
    private AsyncRpcObserver asyncRpcObserver;

    public HttpResponseContext(HttpServletResponse response, RpcRequestContext requestContext) {
        this.response = response;
        this.requestContext = requestContext;
    }

    @Override
    public void setHeader(String key, String value) {
        // The servlet API replaces any earlier value of the same header name.
        response.setHeader(key, value);
    }

    @Override
    public void setStatus(int status) {
        // A servlet container ignores the status once the response is committed, so it must be set
        // before body bytes are flushed.
        response.setStatus(status);
    }

    @Override
    public RpcRequestContext requestContext() {
        return requestContext;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return response.getOutputStream();
    }

    @Override
    public void setException(Exception e) {
        this.exception = e;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public void close() {
        try {
            // An IOException on close, for example when the client is gone, is ignored; no error
            // reaches the caller.
            response.getOutputStream().close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public AsyncRpcObserver getAyncObserver() {
        return asyncRpcObserver;
    }

    @Override
    public void setAyncObserver(AsyncRpcObserver asyncRpcObserver) {
        this.asyncRpcObserver = asyncRpcObserver;
    }

    @Override
    public String getCaller() {
        return requestContext.getHeader(LwpConstants.LWP_APP_NAME);
    }
}
